package com.dorrotor.janet.System.Runtime.Remoting.Lifetime;

import com.dorrotor.janet.System.TimeSpan;

/**
 * Mirror of the .NET lease sponsor: asked for more time when a lease runs out.
 */
public interface ISponsor {
  /**
   * The returned span is the extra time the sponsor grants the lease.
   */
  public TimeSpan Renewal(ILease lease);
}
