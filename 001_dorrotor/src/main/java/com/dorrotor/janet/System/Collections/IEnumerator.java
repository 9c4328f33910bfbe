/*
 * Declares no methods; it is a Serializable marker extended by IDictionaryEnumerator and
 * implemented by the enumerator class.
 */
package com.dorrotor.janet.System.Collections;

import java.io.Serializable;

public interface IEnumerator extends Serializable {}
