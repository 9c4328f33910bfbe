/*
 * Registers System.DelegateSerializationHolder, whose wire members Delegate, target0 and method0
 * map to m_delegateEntry, m_target and m_method, with the registry flag true. Its static block
 * creates a throwaway DelegateEntry first, so the entry's registration always runs before the
 * holder's own.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.System.Reflection.MemberInfoSerializationHolder;
import com.dorrotor.janet.serialization.SerializationRegistry;

public class DelegateSerializationHolder extends Object
{
  public DelegateSerializationHolder$DelegateEntry m_delegateEntry;
  public java.lang.Object m_target;
  public MemberInfoSerializationHolder m_method;
  static Class ownClass;
  
  static
  {
    // loads the entry class so that it registers itself
    new DelegateSerializationHolder$DelegateEntry();
    Class localClass = ownClass;
    if (!Object.initGuard)
    {
      if (ownClass == null) {
        ownClass = localClass = classForName("com.dorrotor.janet.System.DelegateSerializationHolder");
      }
    }
    else {
      localClass = ownClass;
    }
    // The wire names target0 and method0 differ from the Java field names, so these pairs are the
    // only link between them.
    SerializationRegistry.registerType("System.DelegateSerializationHolder", localClass, new String[][] { { "Delegate", "m_delegateEntry" }, { "target0", "m_target" }, { "method0", "m_method" } }, true);
  }
  
  /**
   * Returns the named class, or rethrows a miss as the unchecked NoClassDefFoundError.
   */
  static Class classForName(String paramString)
  {
    try
    {
      return Class.forName(paramString);
    }
    catch (ClassNotFoundException localClassNotFoundException)
    {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }
}
