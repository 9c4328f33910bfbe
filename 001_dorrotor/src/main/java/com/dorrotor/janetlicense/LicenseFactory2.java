/*
 * Non-instantiable factory that maps a name to a LicenseHandler, returning a LicenseFactory for
 * one accepted name and null for any other.
 */
package com.dorrotor.janetlicense;

public class LicenseFactory2
{
	private LicenseFactory2()
	{	}
	
	public static LicenseHandler create( String string )
	{
		try
		{
			// A null argument throws NullPointerException here, which the catch turns into a
			// JanetLicenseException carrying the same message.
			if ( string.equals( decode( "" ) ) )
				return new LicenseFactory();
		}
		catch ( Exception ex )
		{
			throw new JanetLicenseException( ex.getMessage() );
		}
		return null;
	}
	
    /**
     * XORs the character at index i with one of five constants picked by i % 5 and returns the
     * result, so decoding a result again restores the input.
     */
    private static String decode( String s )
    {
    	char[] c = s.toCharArray();
    	boolean test = true;
    	int i = 0, d = c.length;
    	while ( true )
    	{
    		if ( test )
    		{
    			if ( i >= d ) return new String( c );
    			test = false;
    		}

    		for ( ; ; )
    		{
    			c[i] = ( char ) ( c[i] ^ ( i % 5 == 0 ? 36 : i % 5 == 1 ? 93 : i % 5 == 2 ? 33 : i % 5 == 3 ? 37 : 10 ) );
    			  
    			i++;
    			if ( d != 0 ) break;
    			i = d;
    		}
    		
    		test = true;
    	}
    }	
}
