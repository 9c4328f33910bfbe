package com.dorrotor.janet.System.Runtime.Remoting.Channels;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * Mirror of the .NET channel data: the URLs at which the referenced object is reachable.
 */
public class ChannelDataStore extends com.dorrotor.janet.System.Object implements java.io.Serializable {
  public String[] _channelURIs;
  public java.lang.Object[] _extraData;

  static {
    // The Java fields keep the .NET member names, so each pair repeats one name. Renaming a field
    // needs its pair changed too.
    SerializationRegistry.register("System.Runtime.Remoting.Channels.ChannelDataStore", ChannelDataStore.class,
        new String[][]{{"_channelURIs", "_channelURIs"}, {"_extraData", "_extraData"}}, false);
  }
}
