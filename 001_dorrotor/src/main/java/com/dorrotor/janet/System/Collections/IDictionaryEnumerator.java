/*
 * Declares no methods; this marker extends Serializable and IEnumerator and is implemented by the
 * enumerator class.
 */
package com.dorrotor.janet.System.Collections;

import java.io.Serializable;

public interface IDictionaryEnumerator extends Serializable, IEnumerator {}
