/*
 * Registers SoapFault with SerializationRegistry on class initialization, mapping the lowercase
 * names faultcode and faultstring to the faultCode and faultString fields and detail to detail.
 */
package com.dorrotor.janet.System.Runtime.Serialization.Formatters;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class SoapFault  extends com.dorrotor.janet.System.Object implements Serializable, ISerializable
{
    public java.lang.String faultCode;
    public java.lang.String faultString;
    public java.lang.Object detail;
	static Class ownClass;
	/**
	 * ServerFault's initializer also reads this flag, and a nonzero value there skips its Class
	 * lookup.
	 */
	public static int initFlag;
	static {
    Class ownClass = SoapFault.ownClass;

    if (initFlag == 0) {
        if (ownClass == null) {
            ownClass = loadClass("com.dorrotor.janet.System.Runtime.Serialization.Formatters.SoapFault");
            SoapFault.ownClass = ownClass;
        }
        else {
            ownClass = SoapFault.ownClass;
        }
    }

	// The last argument is true here, while ServerFault and SerializationInfo pass false.
	SerializationRegistry.registerType("System.Runtime.Serialization.Formatters.SoapFault", 
		ownClass, 
		new String[][]{ {"faultcode", "faultCode"}, {"faultstring", "faultString"}, {"detail", "detail"}}, 
		true);
}
	/**
	 * Rethrows a missing class as NoClassDefFoundError so the static block above needs no
	 * checked-exception handling.
	 */
	static Class loadClass(String name) {
		try {
			return(Class.forName(name));
		}
		catch (ClassNotFoundException ex) {
			throw (new NoClassDefFoundError(ex.getMessage()));
		}
	}
}
