/*
 * Wraps a Vector of license records so that every read or write must pass a checker object. Each
 * method first rejects any checker that is not a LicenseChecker, then forwards to the Vector.
 * LicenseManager passes itself as the checker and fills one of these lists in loadLicenses.
 */
package com.dorrotor.janetlicense;

import java.util.Enumeration;
import java.util.Vector;

class LicenseList
{
    /**
     * Items are stored untyped; LicenseManager adds LicenseRecord objects.
     */
    private Vector items = null;
    protected LicenseList()
    {
        items = new Vector();
    }
    protected LicenseList( int capacity )
    {
        items = new Vector( capacity );
    }
    protected LicenseList( int initialCapacity, int capacityIncrement )
    {
        items = new Vector( initialCapacity, capacityIncrement );
    }
    /**
     * Every accessor takes the checker as its first argument, and a null checker also fails the
     * instanceof test and throws.
     */
    protected int size( Object checker )
    {
        checkType( checker );
        return items.size();
    }
    protected boolean isEmpty( Object checker )
    {
        checkType( checker );
        return items.isEmpty();
    }
    protected Enumeration elements( Object checker )
    {
        checkType( checker );
        return items.elements();
    }
    protected Object get( Object checker, int index )
    {
        checkType( checker );
        // An index outside 0 to size-1 throws from Vector.elementAt.
        return items.elementAt( index );
    }
    protected void add( Object checker, Object object )
    {
        checkType( checker );
        items.addElement( object );
    }

	/**
	 * Throws an unchecked RuntimeException, so callers get no compile-time warning.
	 */
	private void checkType( Object checker )
	{
		if ( !( checker instanceof LicenseChecker ) ) throw new RuntimeException( decode( "" ) );
	}

    private static String decode( String s )
    {
    	char[] c = s.toCharArray();
    	boolean t = true;
    	int i = 0, d = c.length;
    	while ( true )
    	{
    		if ( t )
    		{
    			if ( i >= d ) return new String( c );
    			t = false;
    		}

    		for ( ; ; )
    		{
    			c[i] = ( char ) ( c[i] ^ ( i % 5 == 0 ? 10 : i % 5 == 1 ? 50 : i % 5 == 2 ? 107 : i % 5 == 3 ? 5 : 114 ) );
    			  
    			i++;
    			if ( d != 0 ) break;
    			i = d;
    		}
    		
    		t = true;
    	}
    }	
}
