package com.dorrotor.janet.serialization;

import com.dorrotor.janet.System.Collections.ArrayList;
import com.dorrotor.janet.formatters.TypeMapper;
import com.dorrotor.janet.remoting.Guid;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Values the runtime builds and hands on: a received .NET list, a reference bound into a vector, an id. */
public class ReceivedValuesTest {

    // .NET sends the whole backing array of a list; only its first _size slots are elements.
    @Test
    public void receivedListKeepsItsSize() throws Exception {
        ArrayList received = new ArrayList();
        received._items = new Object[]{"a", "b", null, null};
        received._size = 2;
        assertEquals(Arrays.asList("a", "b"), new ArrayList().deserialize(received, "binary"));
    }

    @Test
    public void receivedListReachesACollectionParameter() {
        ArrayList received = new ArrayList();
        received._items = new Object[]{"a", "b"};
        received._size = 2;
        Object[] args = {received};
        TypeMapper.convertArguments(new Class[]{Collection.class}, args);
        assertEquals(Arrays.asList("a", "b"), args[0]);
    }

    @Test
    public void bindingPastTheEndOfAVectorGrowsIt() throws Exception {
        Vector target = new Vector();
        new FieldBinding(target, 2, 0, null).setValue("c");
        assertEquals(Arrays.asList(null, null, "c"), target);
    }

    @Test
    public void guidIsWrittenInItsTextForm() {
        String id = new Guid().toString();
        assertTrue(id, id.matches("[0-9a-f]{8}-[0-9a-f]{4}-1[0-9a-f]{3}-5[0-9a-f]{3}-[0-9a-f]{12}"));
    }
}
