/*
 * Result of parsing one license: who it is for, its type, expiry, sequence number and two extra
 * data fields. LicenseRecord.parseLicense fills these fields, and the three type tests compare the
 * parsed type with fixed decoded names.
 */
package com.dorrotor.janetlicense;

public class LicenseInfo
{
    public String name 			= "";
    public String type 			= "";
    public long expiryTime 		= 0;
	/**
	 * LicenseRecord sets this to now minus expiryTime in whole days, so it is negative while the
	 * expiry lies in the future.
	 */
	public int daysRemaining 	= 0;
	public int sequence			= 0;
	public String data1			= "";
	public String data2			= "";
	
	/**
	 * The comparison is case-sensitive; loadLicenses uses equalsIgnoreCase for its own type test.
	 */
	public boolean isStandardType()
	{
		return type.equals( decode( "" ) );
	}
	
	public boolean isSubscriptionType()
	{
		return type.equals( decode( "" ) );
	}
	
	public boolean isEvaluationType()
	{
		return type.equals( decode( "" ) );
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
    			c[i] = ( char ) ( c[i] ^ ( i % 5 == 0 ? 108 : i % 5 == 1 ? 5 : i % 5 == 2 ? 20 : i % 5 == 3 ? 96 : 118 ) );
    			  
    			i++;
    			if ( d != 0 ) break;
    			i = d;
    		}
    		
    		t = true;
    	}
    }
}
