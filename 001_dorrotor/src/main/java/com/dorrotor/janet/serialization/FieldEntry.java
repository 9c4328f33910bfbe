/*
 * Holds one reflected field with its name, position and required flag, and makes the field
 * reflectively accessible on construction.
 */
package com.dorrotor.janet.serialization;

import java.lang.reflect.Field;

public class FieldEntry
{
  public Field   field;
  public int     index;
  public boolean required;
  public String  name;

  public FieldEntry(Field f, String n, int i, boolean r)
  {
    required = false;
    index = 0;
    field = f;
    index = i;
    required = r;
    name = n;
    field.setAccessible(true);
  }
}
