/*
 * Declares no methods; it marks a type as Serializable, ICollection and IEnumerable, and Hashtable
 * implements it.
 */
package com.dorrotor.janet.System.Collections;

import java.io.Serializable;

public interface IDictionary extends Serializable, ICollection, IEnumerable {}
