package com.dorrotor.janet.gennet.treeview;

import java.util.Comparator;
import java.util.Date;

class DateComparator implements Comparator                       
{
    public int compare(Object o1, Object o2) throws ClassCastException 
    {
        return (o1 == null)?-1:((Comparable)(Date)o1).compareTo(o2);
    }
}
