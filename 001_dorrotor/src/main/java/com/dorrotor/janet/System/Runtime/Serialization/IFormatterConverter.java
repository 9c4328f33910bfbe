/*
 * Memberless marker interface that only extends java.io.Serializable.
 */
package com.dorrotor.janet.System.Runtime.Serialization;

import java.io.Serializable;

public interface IFormatterConverter extends Serializable {
}
