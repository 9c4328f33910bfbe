/*
 * Declares no methods; like IDictionary, it combines Serializable, ICollection and IEnumerable.
 */
package com.dorrotor.janet.System.Collections;

import java.io.Serializable;

public interface IList extends Serializable, ICollection, IEnumerable {}
