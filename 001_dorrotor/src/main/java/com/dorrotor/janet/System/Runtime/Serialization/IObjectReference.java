/*
 * Marker interface adding nothing beyond extending Serializable.
 */
package com.dorrotor.janet.System.Runtime.Serialization;

import java.io.Serializable;

public interface IObjectReference extends Serializable {
}
