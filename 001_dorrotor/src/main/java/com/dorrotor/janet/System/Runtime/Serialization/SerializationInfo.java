/*
 * Registers SerializationInfo with SerializationRegistry on class initialization, mapping each of
 * its seven public fields to a member of the same name and passing false as the last argument.
 * SerializationException reads the public initFlag in its own static block, which forces this
 * registration to run first.
 */
package com.dorrotor.janet.System.Runtime.Serialization;

import com.dorrotor.janet.System.Type;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class SerializationInfo  extends com.dorrotor.janet.System.Object implements Serializable
{
    public java.lang.String [] m_members;
    public java.lang.Object [] m_data;
    public Type [] m_types;
    public java.lang.String m_fullTypeName;
    public int m_currMember;
    public java.lang.String m_assemName;
    public IFormatterConverter m_converter;
	static Class ownClass;
	/**
	 * SerializationException's initializer reads this flag, and a nonzero value there skips that
	 * class's lookup.
	 */
	public static int initFlag;
	static {
    // The local shadows the static field; the branch below stores the looked-up Class in both.
    Class ownClass = SerializationInfo.ownClass;

    if (initFlag == 0) {
        if (ownClass == null) {
            ownClass = loadClass("com.dorrotor.janet.System.Runtime.Serialization.SerializationInfo");
            SerializationInfo.ownClass = ownClass;
        }
        else {
            ownClass = SerializationInfo.ownClass;
        }
    }

	SerializationRegistry.registerType("System.Runtime.Serialization.SerializationInfo", 
		ownClass, 
		new String[][]{ {"m_members", "m_members"}, {"m_data", "m_data"}, {"m_types", "m_types"}, {"m_fullTypeName", "m_fullTypeName"}, {"m_currMember", "m_currMember"}, {"m_assemName", "m_assemName"}, {"m_converter", "m_converter"}}, 
		false);
}
	/**
	 * Wraps Class.forName so the static block avoids a checked exception, failing with
	 * NoClassDefFoundError if the name does not resolve.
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
