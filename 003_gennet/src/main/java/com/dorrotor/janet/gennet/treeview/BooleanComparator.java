/*
 * Orders Boolean values with null before any non-null value, so compare(null, TRUE) is -1 and
 * compare(TRUE, null) is 1.
 */
package com.dorrotor.janet.gennet.treeview;

import java.util.Comparator;

class BooleanComparator extends IdentityBase implements Comparator                       
{
    public int compare(Object o1, Object o2) throws ClassCastException 
    {
        if (o1 == null) return (o2 == null) ? 0 : -1;
        Boolean value = (Boolean)o1;
        if (o2 == null) return 1;
        return value.compareTo((Boolean)o2);
    }
}
