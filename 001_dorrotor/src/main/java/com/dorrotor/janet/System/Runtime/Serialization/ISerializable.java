/*
 * Empty marker interface; implementers become java.io.Serializable.
 */
package com.dorrotor.janet.System.Runtime.Serialization;

import java.io.Serializable;

public interface ISerializable extends Serializable {
}
