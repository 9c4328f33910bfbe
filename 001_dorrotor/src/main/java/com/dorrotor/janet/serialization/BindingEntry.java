/*
 * Record for one storage place of a ValueBinding: a field of target, or an index into it.
 */
package com.dorrotor.janet.serialization;

import java.lang.reflect.Field;

class BindingEntry {
  Object target;
  int index;
  boolean indexed;
  Field field;
  String name;
  int slot;
  private final ValueBinding owner;

  BindingEntry(ValueBinding owner) {
    this.owner = owner;
  }
}
