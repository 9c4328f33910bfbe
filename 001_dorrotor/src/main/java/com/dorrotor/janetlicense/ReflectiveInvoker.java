/*
 * Calls a method chosen by name on a bound target through reflection, passing two StringBuffers.
 * bind must come before invoke2, which looks up a public two-parameter method on the target's
 * class and calls it. Any failure is logged and rethrown as JanetLicenseException, keeping the
 * message when the invoked method itself threw one.
 */
package com.dorrotor.janetlicense;

import com.dorrotor.util.settingsserialization.SettingsNode;

import java.lang.reflect.InvocationTargetException;

public class ReflectiveInvoker implements Invocable
{
	protected Object target = null, methodName = null;
	
	/**
	 * methodName must be a String, as invoke2 casts it.
	 */
	protected void bind( Object o, Object s )
	{
		this.target = o;
		this.methodName = s;
	}

	public boolean invoke2( boolean b, StringBuffer s1, StringBuffer s2 )
	{
        boolean flowFlag = JanetLicenseException.flowFlag;
        // A false first argument is refused before any lookup.
        if ( !b )
        {
        	    throw new JanetLicenseException( decode( "" ) );
        }

		try
		{
			// The parameter class is loaded once by name and cached in stringBufferType for later
			// calls; the target needs a public method with that signature, which getMethod can
			// also find on a superclass.
			target.getClass().getMethod( ( String )methodName, new Class[] { flowFlag ? stringBufferType : stringBufferType != null ? stringBufferType : ( stringBufferType = loadClass( decode( "" ) ) ), flowFlag ? stringBufferType : stringBufferType != null ? stringBufferType : ( stringBufferType = loadClass( decode( "" ) ) ) } ).invoke( target, new Object[] { s1, s2 } );
		}
		catch ( Throwable ex )
		{
			// Every failure is logged first, whichever exception is then thrown.
			LicenseSupport.logError( ex );
			//get the expection from reflection
		if ( ( flowFlag ? false : ex instanceof JanetLicenseException ) ) throw new JanetLicenseException( ex.getMessage() );
			else if ( flowFlag ? ex instanceof JanetLicenseException : ex instanceof InvocationTargetException )
			{
		        // Unwraps the exception thrown inside the target method so its
		        // JanetLicenseException message reaches the caller unchanged.
		        InvocationTargetException ite = ( InvocationTargetException ) ex;
				LicenseSupport.logError( ite.getTargetException() ); //log it
				if ( ite.getTargetException() instanceof JanetLicenseException )
					throw new JanetLicenseException( ite.getTargetException().getMessage() );
			}
			// Other failures, such as a missing method, end with this generic message.
			throw new JanetLicenseException( decode( "" ) );
		}
		
		// With the flag set, a successful call also counts itself in SettingsNode.counter.
		if ( flowFlag )
			SettingsNode.counter++;
		return true;
	}

	/**
	 * Shared by every instance and filled on first use.
	 */
	static Class stringBufferType = null;
	static Class loadClass( String s )
	{
		try 
		{
			return Class.forName( s );
		}
		catch ( ClassNotFoundException de )
		{
	    	// Turns the checked exception into an Error, which catch blocks for Exception do not
	    	// catch; invoke2 catches Throwable, so it still gets wrapped there.
	    	throw new NoClassDefFoundError( de.getMessage() );
		}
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
    			c[i] = ( char ) ( c[i] ^ ( i % 5 == 0 ? 14 : i % 5 == 1 ? 65 : i % 5 == 2 ? 42 : i % 5 == 3 ? 88 : 104 ) );
    			  
    			i++;
    			if ( d != 0 ) break;
    			i = d;
    		}
    		
    		t = true;
    	}
    }	
}
