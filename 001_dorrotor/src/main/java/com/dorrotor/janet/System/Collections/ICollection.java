/*
 * Declares no methods; it marks a type as both Serializable and IEnumerable.
 */
package com.dorrotor.janet.System.Collections;

import java.io.Serializable;

public interface ICollection extends Serializable, IEnumerable {}
