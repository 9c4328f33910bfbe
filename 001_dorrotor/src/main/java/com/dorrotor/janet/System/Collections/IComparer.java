/*
 * Declares no methods; it is a Serializable marker typing Hashtable's Comparer field.
 */
package com.dorrotor.janet.System.Collections;

import java.io.Serializable;

public interface IComparer extends Serializable {}
