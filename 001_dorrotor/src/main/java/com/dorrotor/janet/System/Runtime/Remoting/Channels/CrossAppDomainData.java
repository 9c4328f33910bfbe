package com.dorrotor.janet.System.Runtime.Remoting.Channels;

import com.dorrotor.janet.serialization.SerializationRegistry;

/**
 * Mirror of the .NET cross-application-domain channel data, which a .NET peer puts first in a
 * reference's channel data; it names no URL.
 */
public class CrossAppDomainData extends com.dorrotor.janet.System.Object implements java.io.Serializable {
  /**
   * Mapped so that channel data from a .NET peer can be read whole, although this entry gives no
   * URL to connect to.
   */
  public int _ContextID;
  public int _DomainID;
  public String _processGuid;

  static {
    SerializationRegistry.register("System.Runtime.Remoting.Channels.CrossAppDomainData", CrossAppDomainData.class,
        new String[][]{{"_ContextID", "_ContextID"}, {"_DomainID", "_DomainID"}, {"_processGuid", "_processGuid"}}, false);
  }
}
