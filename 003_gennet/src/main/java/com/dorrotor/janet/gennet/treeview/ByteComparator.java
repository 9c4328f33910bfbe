/*
 * Orders Byte values numerically with nulls first; a non-Byte argument raises ClassCastException
 * from the cast or compareTo.
 */
package com.dorrotor.janet.gennet.treeview;

import java.util.Comparator;

class ByteComparator extends IdentityBase implements Comparator                       
{
    public int compare(Object o1, Object o2) throws ClassCastException 
    {
        if (o1 == null) return (o2 == null) ? 0 : -1;
        Byte value = (Byte)o1;
        return (o2 != null)?((Comparable)value).compareTo(o2):1;
    }
}
