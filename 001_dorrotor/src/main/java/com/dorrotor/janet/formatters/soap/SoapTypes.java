/*
 * Builds a shared table from Java classes to type-name strings once, when the class is
 * initialized, and answers lookups against it. For each entry, the static block decodes a class
 * name and a type string with decodeString, resolves the class with loadClass, caches it in a
 * cachedClass field and stores the pair in typeMap. lookupXmlType then reads the table by an
 * object's exact runtime class. typeMap and skipChecks are public and mutable, but the flag is
 * read only inside the static block.
 */
package com.dorrotor.janet.formatters.soap;

import java.util.Hashtable;

public class SoapTypes {
    public static final String soapToken1 = "";
    public static final String soapToken2 = "";
    public static final String soapToken3 = "";
    public static final String soapToken4 = "";
    public static final String soapToken5 = "";
    public static final String soapToken6 = "";
    public static final String soapToken7 = "";
    public static final String soapToken8 = "";
    public static final String soapToken9 = "";
    public static final String soapToken10 = "";
    public static final String soapToken11 = "";
    public static final String soapToken12 = "";
    public static final String soapToken13 = "";
    public static final String soapToken14 = "";
    public static final String soapToken15 = "";
    public static final String soapToken16 = "";
    public static final String soapToken17 = "";
    public static final String soapToken18 = "";
    public static final String soapToken19 = "";
    public static final String soapToken20 = "";

    /**
     * Keyed by Class objects. Hashtable rejects null keys and values, and a second put with an
     * equal key replaces the earlier value.
     */
    public static Hashtable typeMap = new Hashtable();

    public static boolean skipChecks = false;
    
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;
    static Class cachedClass6;
    static Class cachedClass7;
    static Class cachedClass8;
    static Class cachedClass9;

    static
    {
    	// Static initializers run in textual order, so skipChecks is still false here and every
    	// cachedClass field is still null. Each step below therefore calls loadClass.
    	boolean fg = skipChecks;

        Class clazz = null;
        
        if(fg == false)
        {
            if(cachedClass1 == null)
            {
                clazz = loadClass(decodeString(soapToken1));
                cachedClass1 = clazz;
            }
            else
                clazz =cachedClass1;
        }
        
        // Four steps decode the same input, soapToken1, and so resolve the same Class. The later
        // puts overwrite this entry, and the value left for that class is the last one stored,
        // from soapToken9.
        typeMap.put(clazz, decodeString(soapToken2));

        if(fg == false)
        {
            if(cachedClass2 == null)
            {
                clazz = loadClass(decodeString(soapToken1));
                cachedClass2 = clazz;
            }
            else
                clazz =cachedClass2;
        }

        typeMap.put(clazz, decodeString(soapToken3));

        if(fg == false)
        {
            if(cachedClass3 == null)
            {
                // Steps three and six both decode soapToken4 and store soapToken5, so the second
                // put leaves this entry unchanged.
                clazz = loadClass(decodeString(soapToken4));
                cachedClass3 = clazz;
            }
            else
                clazz =cachedClass3;
        }

        typeMap.put(clazz, decodeString(soapToken5));

        if(fg == false)
        {
            if(cachedClass4 == null)
            {
                clazz = loadClass(decodeString(soapToken1));
                cachedClass4 = clazz;
            }
            else
                clazz =cachedClass4;
        }

        typeMap.put(clazz, decodeString(soapToken6));

        if(fg == false)
        {
            if(cachedClass5 == null)
            {
                clazz = loadClass(decodeString(soapToken7));
                cachedClass5 = clazz;
            }
            else
                clazz =cachedClass5;
        }
        	typeMap.put(clazz, decodeString(soapToken3));

        if(fg == false)
        {
            if(cachedClass6 == null)
            {
                clazz = loadClass(decodeString(soapToken4));
                cachedClass6 = clazz;
            }
            else
                clazz =cachedClass6;
        }
        typeMap.put(clazz, decodeString(soapToken5));

        if(fg == false)
        {
            if(cachedClass7 == null)
            {
                clazz = loadClass(decodeString(soapToken8));
                cachedClass7 = clazz;
            }
            else
                clazz =cachedClass7;
        }
        typeMap.put(clazz, decodeString(soapToken10));

        if(fg == false)
        {
            if(cachedClass8 == null)
            {
                clazz = loadClass(decodeString(soapToken1));
                cachedClass8 = clazz;
            }
            else
                clazz =cachedClass8;
        }

        typeMap.put(clazz, decodeString(soapToken9));

        if(fg == false)
        {
            if(cachedClass9 == null)
            {
                clazz = loadClass(decodeString(soapToken11));
                cachedClass9 = clazz;
            }
            else
                clazz =cachedClass9;
        }
        typeMap.put(clazz, decodeString(soapToken12));
    }

    /**
     * Matches only the object's exact runtime class, not its superclasses or interfaces. An
     * unmapped class yields null, and a null argument throws NullPointerException.
     */
    static String lookupXmlType(Object o)
    {
		String rVal = "";
		
		rVal = (String)typeMap.get(o.getClass());
		
		return rVal;
    }



    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError so it can be thrown from
     * the static block. An unresolved name therefore aborts class initialization.
     */
    static Class loadClass(String cname)
    {
        Class rv = null;

        try {
            rv = Class.forName(cname);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

        return rv;
    }
    /**
     * XORs each character in place, choosing one of five keys by index modulo 5. For example,
     * index 7 gives 7 % 5 = 2 and key 0x42. Applying the same transform twice restores the input.
     */
    private static String decodeString (String base)
	{
	char[] basedata = base.toCharArray ();
	int count = basedata.length;
	boolean test = (count > 1);
	int i = 0;
	char key;
	int pos = 0;
	int temp = count;
        // The test flag switches the loop between a check pass, which returns once i reaches
        // count, and a work pass, which sets pos to i and transforms one character. With a single
        // character, test starts false, so index 0 is transformed first and the next check pass
        // returns.
        for (;;)
	  {
	    if (test == true)
	      {
		if (i >= count) {
		    return new String (basedata);
		}

				test = false;
		continue;
	      }
	    else
	      {
	    	pos = i; temp = count;
	      } 

	    key = basedata[pos];
	    switch (i%5)
	      {
		case 0:
		  key ^= 0x06;
		  break;
		case 1:
		  key ^= 0x47;
		  break;
		case 2:
		  key ^= 0x42;
		  break;
		case 3:
		  key ^= 0x30;
		  break;
		default:
		  key ^= 0x7D;
		  break;
	      }

	    basedata[pos] = key;
		
	    i++;
	    
	    // count never changes, so for any non-empty input temp is non-zero and control goes back
	    // to the check pass after every character.
	    if (temp != 0)
	      {
		test = true;
		continue;
	      }
	    test = false;
	  }
      }
}
