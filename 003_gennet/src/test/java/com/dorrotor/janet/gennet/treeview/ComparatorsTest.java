package com.dorrotor.janet.gennet.treeview;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The column comparators order values, nulls first, and treat equal values as equal. */
public class ComparatorsTest {

    @Test
    public void valuesAndNullsAreOrdered() {
        List<Boolean> flags = Arrays.asList(Boolean.TRUE, null, new Boolean(false), null, new Boolean(true));
        flags.sort(new BooleanComparator());
        assertEquals(Arrays.asList(null, null, false, true, true), flags);
        assertEquals(0, new BooleanComparator().compare(new Boolean(true), new Boolean(true)));

        DateComparator dates = new DateComparator();
        assertEquals(0, dates.compare(null, null));
        assertTrue(dates.compare(new Date(5), null) > 0);
        assertTrue(dates.compare(null, new Date(5)) < 0);
        assertEquals(0, new IntegerComparator().compare(null, null));
    }
}
