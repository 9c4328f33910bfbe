/*
 * Empty marker interface; Byte, Enum, Int16 and Int32 implement it.
 */
package com.dorrotor.janet.System;

import java.io.Serializable;

public abstract interface IComparable
  extends Serializable
{}
