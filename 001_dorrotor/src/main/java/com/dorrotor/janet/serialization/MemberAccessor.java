/*
 * Contract for getting and setting a named member's value on an object and reporting the member's
 * type.
 */
package com.dorrotor.janet.serialization;

public interface MemberAccessor
{
  public abstract void setValue(Object o,Object val);
  public abstract Object getValue(Object o);
  public abstract String getName();
  public abstract Class getType();
}
