package com.dorrotor.janet.formatters;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.formatters.binary.BinaryFormatter;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import static org.junit.Assert.*;

public class BinaryFormatterTest {

    static final int[] FLAGS = {9, 3, 6, 0x103, 10, 0x300A};

    static MethodMessage call() {
        MethodMessage call = new MethodMessage("Shapes", Drawing.class.getName(), "place", TypeMapper.buildNamespaceUri("Shapes", Drawing.class.getName()), null, FLAGS, null, false);
        call.setArgs(new Object[]{"tri \u00e9\u20ac", Integer.valueOf(7), Double.valueOf(2.5), new int[]{4, 5, 6}, new Shape("abc", 3), new Object[1]});
        return call;
    }

    static MethodMessage countCall() {
        MethodMessage call = new MethodMessage("Shapes", Drawing.class.getName(), "count", TypeMapper.buildNamespaceUri("Shapes", Drawing.class.getName()), null, new int[]{9, 0x3003}, null, false);
        call.setArgs(new Object[]{"tri", new Object[1]});
        return call;
    }

    static byte[] write(Formatter f) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        f.setOutput(out);
        return out.toByteArray();
    }

    @Test
    public void callIsReadBackEqual() throws Exception {
        BinaryFormatter f = new BinaryFormatter();
        f.serialize(call(), new ChannelConfig());
        byte[] bytes = write(f);
        assertEquals(bytes.length, f.getLength());

        MethodMessage read = new BinaryFormatter().deserialize(new ByteArrayInputStream(bytes), new ChannelConfig(), null);
        assertEquals("place", read.getMethodName());
        assertEquals(Drawing.class.getName(), read.getClassName());
        Object[] args = read.getArgs();
        assertEquals(5, args.length);
        assertEquals("tri \u00e9\u20ac", args[0]);
        assertEquals(Integer.valueOf(7), args[1]);
        assertEquals(Double.valueOf(2.5), args[2]);
        assertArrayEquals(new int[]{4, 5, 6}, (int[]) args[3]);
        assertEquals(new Shape("abc", 3), args[4]);
    }

    @Test
    public void arraysWithArrayFlagAreReadBackEqual() throws Exception {
        MethodMessage call = new MethodMessage("Shapes", Drawing.class.getName(), "arrays", null, null, new int[]{0x109, 0x10A, 0x103, 0x109, 0x300C}, null, false);
        Object[] args = {new String[]{"a", "b"}, new Object[]{"c", Integer.valueOf(2)}, new int[][]{{1, 2, 3}, {4, 5, 6}}, new String[][]{{"d"}, {"e"}}};
        call.setArgs(new Object[]{args[0], args[1], args[2], args[3], new Object[1]});
        BinaryFormatter f = new BinaryFormatter();
        f.serialize(call, new ChannelConfig());
        MethodMessage read = new BinaryFormatter().deserialize(new ByteArrayInputStream(write(f)), new ChannelConfig(), null);
        assertTrue(java.util.Arrays.deepEquals(args, read.getArgs()));
    }

    @Test
    public void responseIsReadBackEqual() throws Exception {
        MethodMessage served = call();
        served.setResponse(new Shape("triabc", 10));
        BinaryFormatter f = new BinaryFormatter();
        f.serialize(served, new ChannelConfig());

        MethodMessage request = call();
        MethodMessage read = new BinaryFormatter().deserialize(new ByteArrayInputStream(write(f)), new ChannelConfig(), request);
        assertSame(request, read);
        assertEquals(new Shape("triabc", 10), read.getReturnValue());

        served = BinaryFormatterTest.countCall();
        served.setResponse(Integer.valueOf(3));
        f = new BinaryFormatter();
        f.serialize(served, new ChannelConfig());
        assertEquals(Integer.valueOf(3), new BinaryFormatter().deserialize(new ByteArrayInputStream(write(f)), new ChannelConfig(), BinaryFormatterTest.countCall()).getReturnValue());
    }

    @Test
    public void exceptionComesBackAsFault() throws Exception {
        Method m = Drawing.class.getMethod("count", String.class);
        BinaryFormatter f = new BinaryFormatter();
        f.serializeException(new IllegalArgumentException("no label"), m, null);
        try {
            new BinaryFormatter().deserialize(new ByteArrayInputStream(write(f)), new ChannelConfig(), call());
            fail("fault not raised");
        } catch (RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no label"));
        }
    }
}
