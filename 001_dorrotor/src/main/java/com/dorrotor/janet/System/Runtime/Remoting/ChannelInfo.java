package com.dorrotor.janet.System.Runtime.Remoting;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * Mirror of the .NET channel description carried by an ObjRef; channelData holds ChannelDataStores.
 */
public class ChannelInfo extends com.dorrotor.janet.System.Object implements java.io.Serializable {
  /**
   * Object[] rather than ChannelDataStore[], since a .NET peer also puts a CrossAppDomainData in
   * it.
   */
  public java.lang.Object[] channelData;

  static {
    SerializationRegistry.register("System.Runtime.Remoting.ChannelInfo", ChannelInfo.class,
        new String[][]{{"channelData", "channelData"}}, false);
  }
}
