package com.dorrotor.janet.System.Runtime.Remoting;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * Mirror of the .NET type description carried by an ObjRef: the server type, its base types and
 * its interfaces, each as an assembly-qualified name.
 */
public class TypeInfo extends com.dorrotor.janet.System.Object implements java.io.Serializable {
  public String serverType;
  public String[] serverHierarchy;
  public String[] interfacesImplemented;

  static {
    // The Java fields keep the .NET member names, so each pair repeats one name. A rename needs
    // the pair changed too.
    SerializationRegistry.register("System.Runtime.Remoting.TypeInfo", TypeInfo.class,
        new String[][]{{"serverType", "serverType"}, {"serverHierarchy", "serverHierarchy"},
        {"interfacesImplemented", "interfacesImplemented"}}, false);
  }
}
