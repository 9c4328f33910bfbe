package com.dorrotor.janet.System.Reflection;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * Mirror of the holder .NET serializes a delegate's method with (DelegateSerializationHolder.m_method).
 */
public class MemberInfoSerializationHolder extends com.dorrotor.janet.System.Object implements java.io.Serializable {
  public String m_memberName;
  public String m_assemName;
  public String m_className;
  public String m_signature;
  public int m_memberType;

  static {
    // Each pair gives the .NET member name, then the Java field it fills. MemberType fills an int
    // field, the others strings.
    SerializationRegistry.register("System.Reflection.MemberInfoSerializationHolder", MemberInfoSerializationHolder.class,
        new String[][]{{"Name", "m_memberName"}, {"AssemblyName", "m_assemName"}, {"ClassName", "m_className"},
        {"Signature", "m_signature"}, {"MemberType", "m_memberType"}}, false);
  }
}
