/*
 * Implements MemberAccessor with empty bodies: both constructors discard their arguments, setValue
 * does nothing, and getName, getValue and getType return null.
 */
package com.dorrotor.janet.serialization.reflection;

import com.dorrotor.janet.serialization.MemberAccessor;
import com.dorrotor.janet.serialization.TypeDescriptor;

public class ReflectionField implements MemberAccessor {

  /**
   * Both constructors take the same two arguments in opposite order and behave identically.
   */
  public ReflectionField(String fieldName, TypeDescriptor descriptor) {
  }

  public ReflectionField(TypeDescriptor descriptor, String fieldName) {
  }

  /**
   * @todo to implement
   */
  public String getName() {
    return null;
  }

  /**
   * @todo to implement
   */
  public void setValue(Object target, Object value) {
  }

  /**
   * @todo to implement
   */
  public Object getValue(Object target) {
    return null;
  }

  /**
   * @todo to implement
   */
  public Class getType() {
    return null;
  }
}
