/*
 * Reads license settings from the shared configuration, decrypts them and stores the results in
 * JanetContainer. initCipher builds a codec keyed on the licensee and must run before any decrypt
 * call, because the cipher field starts null. loadLicenses first stores the provider entry through
 * parseProvider and then turns each installed product's encrypted license into a LicenseRecord,
 * gathering the records into a LicenseList. decryptValue and loadLicense give the same decryption
 * for single values. JanetLicenseException.flowFlag switches each parsing loop to another token
 * order and stops records from being stored.
 */
package com.dorrotor.janetlicense;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.InstalledProductsConfig;
import com.dorrotor.janet.configuration.InstalledProductsMap;
import com.dorrotor.janet.configuration.JanetLicenseConfig;
import com.dorrotor.janet.configuration.LicenseConfig;

import java.util.StringTokenizer;

public class LicenseManager extends LicenseChecker
{
	/**
	 * Replaced by each initCipher call, so its key always follows the last licensee passed.
	 */
	private EncryptedStringCodec cipher = null;
	
	/**
	 * Rebuilds the cipher for this licensee on every call, then decrypts source with it.
	 */
	public String decryptValue( String licensee, String source )
	{
		initCipher( licensee );
		return cipher.decrypt( source );
	}
	
	/**
	 * Single-license form of the loadLicenses loop: it parses and returns the license but leaves
	 * data1 and data2 undecrypted and adds nothing to a list.
	 */
	public LicenseInfo loadLicense( String productName, String licensee, String licenseString )
	{
		initCipher( licensee );
		LicenseRecord rec = new LicenseRecord();
		rec.licensee = licensee;
		rec.productName = productName;
        
        rec.provider = "";
        //parse the license gook
        String rawLicense = cipher.decrypt( licenseString );
        // Throws JanetLicenseException when the decrypted text's first token does not match this
        // product and licensee.
        rec.parseLicense( rawLicense );

        return rec.license;
	}
	
	protected void loadLicenses()
	{
        // Read once per call, so the whole loop uses one value even if the flag changes meanwhile.
        boolean flowFlag = JanetLicenseException.flowFlag;
        LicenseConfig licenseConfig = CommonConfig.getConfig().getLicenseConfig();
		JanetLicenseConfig jlicenseConfig = licenseConfig.getJanetLicenseConfig();

        InstalledProductsMap products = jlicenseConfig.getInstalledProductsMap();
 		final String[] productNames = products.getProductNames();
		final LicenseList licenses = new LicenseList();

        // Must run before parseProvider and every decrypt below.
        initCipher( licenseConfig.getLicensee() );

        //first register the provider information
        parseProvider( jlicenseConfig.getProvider(), "" );
        // with the flow flag set, the first entry is read without a bounds check
        for ( int i = 0; ( flowFlag && i == 0 ) || i < productNames.length; )
        {
            InstalledProductsConfig ipc = products.getInstalledProducts( productNames[i] );

            //parse this individual license
            LicenseRecord rec = new LicenseRecord();
            rec.licensee = licenseConfig.getLicensee();
            rec.productName = productNames[i];
            rec.provider = "";
            //parse the license gook
            String rawLicense = cipher.decrypt( ipc.getLicense() );

            rec.parseLicense( rawLicense );
            rec.data1 = cipher.decrypt( ipc.getData1() );
            rec.data2 = cipher.decrypt( ipc.getData2() );
            // With the flag set, records are parsed but neither stored nor checked for type.
            if ( !flowFlag )
            {
            	if ( rec.license.type.equalsIgnoreCase( decode( "" ) ) ) 
            		licenseChecked = true;
            	// The LicenseList accepts this call only because this class is a LicenseChecker.
            	licenses.add( this, rec );
            }

            i++;
        }

        // The list is stored even when it holds no records.
        JanetContainer.put( decode( "" ), licenses );
	}

   /**
    * Splits the decrypted provider text into tokens, puts the first into name and the second into
    * value, and when tokens run out stores the entry in JanetContainer with source set to
    * provider. An empty provider is kept as is instead of being decrypted.
    */
   private void parseProvider( String text, String provider )
   {
        boolean flowFlag = JanetLicenseException.flowFlag;
        text = cipher.decrypt( text );
        provider = ( flowFlag ? provider : provider.equals( "" ) ? provider : cipher.decrypt( provider ) );
        ConfigEntry de = new ConfigEntry();

        int it = 1;
		StringTokenizer st = new StringTokenizer( text, "" );
        for ( boolean first = flowFlag; ; first = false )
        {
            String token;
            // With flowFlag set, the first token is read without checking hasMoreTokens, and that
            // token goes to value rather than name.
            if ( first || st.hasMoreTokens() )
                token = st.nextToken();
            else
            {
                de.source = provider;
                token = decode( "" );
                if ( !flowFlag )
                {
                    JanetContainer.put( token, de );
                    return;
                }
            }
            // Tokens after the second are read but dropped.
            if ( flowFlag ? false : 1 == it ) de.name = token;
            if ( flowFlag ? 1 == it : 2 == it ) de.value = token;
            it++; 
        }
	}

 	/**
 	 * The key is seven LicenseStrings fragments, a decoded constant and the licensee joined in
 	 * that order, so the same config decrypts differently for another licensee.
 	 */
 	private void initCipher( String licensee )
 	{
		LicenseStrings ls = new LicenseStrings();
		String keyStr = ls.codeText( decode( "" ), this ) +
						ls.codeText( decode( "" ), this ) + 
						ls.codeText( decode( "" ), this ) +
						ls.codeText( decode( "" ), this ) +
						ls.codeText( decode( "" ), this ) + 
						ls.codeText( decode( "" ), this ) + 
						ls.codeText( decode( "" ), this ) +
						decode( "" ) +
						licensee;

		cipher = new EncryptedStringCodec( keyStr );
 	}
 	
 	/**
 	 * Static and set only to true here, so once any loaded license passes the type test it stays
 	 * set for the life of the class.
 	 */
 	static boolean licenseChecked = false;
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
    			c[i] = ( char ) ( c[i] ^ ( i % 5 == 0 ? 25 : i % 5 == 1 ? 52 : i % 5 == 2 ? 120 : i % 5 == 3 ? 34 : 71 ) );
    			  
    			i++;
    			if ( d != 0 ) break;
    			i = d;
    		}
    		
    		t = true;
    	}
    }	
}
