package com.dorrotor.janet.serialization;

/**
 * Accessor provides a uniform interface for executing either a method or
 * a field.
 */
public interface Accessor {
  /**
   * This returns the name of the Accessor. For methods this returns the
   * name of the method, for fields this returns the name of the fields.
   * @return String the name of the Member.
   */
  public String getName();
  /**
   * This method dispatches an operation presented as an array of values.
   * In the case of a method, the parameters are passed as simple, and the
   * return value is returned. In the case of a field, a null paramater
   * array implies a getter operation, whereas an array with one parameter
   * implies a setter operation.
   * @param object Object
   * @param aobject Object[]
   * @return Object
   */
  public Object invoke(Object object, Object[] aobject);
  /**
   * This method returns the type associated with the result of the execution
   * of this operation. For methods it is the return type. For fields it is
   * field type.
   * @return Class the type of the result
   */
  public Class getType();
}
