/*
 * Orders String values ignoring case with nulls first, so compare("abc", "ABC") is 0 and
 * compare(null, "a") is -1.
 */
package com.dorrotor.janet.gennet.treeview;

import java.util.Comparator;

class StringComparator extends IdentityBase implements Comparator                       
{
    public int compare(Object o1, Object o2) throws ClassCastException 
    {
        if (o1 == null) return (o2 == null) ? 0 : -1;
        String value = (String)o1;
        return (o2 != null)?value.compareToIgnoreCase((String) o2):1;
    }
}
