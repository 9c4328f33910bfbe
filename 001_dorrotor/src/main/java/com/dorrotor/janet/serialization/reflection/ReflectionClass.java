/*
 * Implements TypeDescriptor with placeholder bodies: the constructor ignores its class name and
 * every method returns null, so no type name, members or field accessors come from it.
 */
package com.dorrotor.janet.serialization.reflection;

import com.dorrotor.janet.serialization.Accessor;
import com.dorrotor.janet.serialization.MemberAccessor;
import com.dorrotor.janet.serialization.TypeDescriptor;

public class ReflectionClass implements TypeDescriptor {
  /**
   * The className argument is not stored.
   */
  public ReflectionClass(String className) {
  }

  /**
   * @todo to implement
   */
  public String getTypeName() {
    return null;
  }

  /**
   * @todo to implement
   */
  public MemberAccessor getFieldAccessor(String fieldName) {
    return null;
  }

  /**
   * @todo to implement
   */
  public Accessor getMember(String name) {
    return null;
  }

  /**
   * @todo to implement
   */
  public Accessor[] getMembers() {
    return null;
  }

  public MemberAccessor[] getFieldAccessors() {
    return null;
  }
}
