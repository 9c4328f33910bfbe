/*
 * Declares no methods; it is a Serializable marker typing Hashtable's HashCodeProvider field.
 */
package com.dorrotor.janet.System.Collections;

import java.io.Serializable;

public interface IHashCodeProvider extends Serializable {}
