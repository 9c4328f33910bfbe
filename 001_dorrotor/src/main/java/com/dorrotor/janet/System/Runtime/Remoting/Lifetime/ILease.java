package com.dorrotor.janet.System.Runtime.Remoting.Lifetime;

import com.dorrotor.janet.System.TimeSpan;

/**
 * Mirror of the .NET lifetime lease; an interface so that a remote lease can be proxied.
 */
public interface ILease {
  /**
   * Method names keep their .NET casing, as in the mirrored interface.
   */
  public void Register(ISponsor obj);
  public void Register(ISponsor obj, TimeSpan renewalTime);
  public void Unregister(ISponsor obj);
  public TimeSpan Renew(TimeSpan renewalTime);
}
