/*
 * Declares no methods; it is the Serializable base marker extended by ICollection, IDictionary and
 * IList.
 */
package com.dorrotor.janet.System.Collections;

import java.io.Serializable;

public interface IEnumerable extends Serializable {}
