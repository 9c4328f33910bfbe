/*
 * Marker interface with no members that only extends Serializable.
 */
package com.dorrotor.janet.System.Runtime.Serialization;

import java.io.Serializable;

public interface IDeserializationCallback extends Serializable {
}
