/*
 * Holds one product's license and parses its decrypted text. parseLicense walks the tokens by
 * position: the first must match a value made from productName and licensee, then come type,
 * expiry time in milliseconds and two data fields. The caller must set productName and licensee
 * before parsing, as LicenseManager does.
 */
package com.dorrotor.janetlicense;

import java.util.Date;
import java.util.StringTokenizer;

class LicenseRecord
{
	protected String productName = "", licensee = "", provider = "";
	protected LicenseInfo license = new LicenseInfo();

	protected String data1 = "", data2 = "", rawLicense = "";
	protected int version = 0;

	protected LicenseRecord()
	{ }

	/**
	 * Tokens past the fifth are ignored; fewer than five simply leave the remaining fields at
	 * their defaults.
	 */
	protected void parseLicense( String text )
	{
        boolean flowFlag = JanetLicenseException.flowFlag;
        rawLicense = text;
		StringTokenizer st = new StringTokenizer( rawLicense, "" );
        for ( int i = 1; ( flowFlag && i == 1 ) || st.hasMoreTokens(); )
        {
        	String token = st.nextToken();
        	switch ( i )
        	{
        		case 1:
        			// A mismatch stops parsing at once, before any license field is set.
        			if ( !token.equals( LicenseSupport.decodeText( productName + "" + licensee ) ) ) 
        				throw new JanetLicenseException( decode( "" ) );
					break;

				case 2:
					// StringTokenizer never returns an empty token, so charAt(0) always has a
					// character to read.
					if ( token.charAt( 0 ) == 'T' )
					{
						StringTokenizer st1 = new StringTokenizer( token, "" );
						for ( int j = 1; ( flowFlag && j == 1 ) || st1.hasMoreTokens(); )
						{
							String marshal = st1.nextToken();
							if ( flowFlag ? false : 1 == j ) token = marshal;
							if ( flowFlag ? 1 == j : 2 == j )
							{
								try
								{  
									// A sequence that is not a number is ignored, leaving version
									// and sequence at 0.
									version = new Integer( marshal );
									license.sequence = version;
								}
								catch ( Exception ex )
								{ }
							}
							j++;
						}
					}
					license.type = token;
					// Without the flag, each case ends with break; with it, cases 2 to 5 fall
					// through and each field is set from the same token.
					if ( !flowFlag ) break;

				case 3:
        			// A non-numeric expiry throws NumberFormatException to the caller.
        			license.expiryTime = Long.parseLong( token );
					Date expiry = new Date( license.expiryTime );
					license.daysRemaining = daysSince( expiry );
					if ( !flowFlag ) break;

				case 4:
					license.data1 = token;
					if ( !flowFlag ) break;

				case 5:
					license.data2 = token;

				default:
					break;
			}
			i++;
		}
	}

	/**
	 * Counts whole days from date to now, truncating toward zero: a date 172,800,000 ms ago gives
	 * 172,800 s, 2,880 min, 48 h and 2 days, and one 1.9 days ago gives 1.
	 */
	public int daysSince( Date date )
	{
		Date d2 = new Date();
		long diff = d2.getTime() - date.getTime();
		long secs = diff / 1000;
		long mins = secs / 60;
		long hours = mins / 60;
		long days = hours / 24;
		return(( int )days );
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
    			c[i] = ( char ) ( c[i] ^ ( i % 5 == 0 ? 36 : i % 5 == 1 ? 117 : i % 5 == 2 ? 97 : i % 5 == 3 ? 38 : 44 ) );
    			  
    			i++;
    			if ( d != 0 ) break;
    			i = d;
    		}
    		
    		t = true;
    	}
    }	
}
