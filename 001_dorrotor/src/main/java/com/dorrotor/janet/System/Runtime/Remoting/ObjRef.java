package com.dorrotor.janet.System.Runtime.Remoting;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * Mirror of the .NET remote object reference, with its members under their .NET names.
 */
public class ObjRef extends com.dorrotor.janet.System.Object implements java.io.Serializable {
  public String uri;
  public TypeInfo typeInfo;
  public java.lang.Object envoyInfo;
  public ChannelInfo channelInfo;
  public int objrefFlags;
  public int fIsMarshalled;

  static {
    SerializationRegistry.register("System.Runtime.Remoting.ObjRef", ObjRef.class,
        new String[][]{{"url", "uri"}, {"typeInfo", "typeInfo"}, {"envoyInfo", "envoyInfo"},
        {"channelInfo", "channelInfo"}, {"objrefFlags", "objrefFlags"}, {"fIsMarshalled", "fIsMarshalled"}}, false);
  }
}
