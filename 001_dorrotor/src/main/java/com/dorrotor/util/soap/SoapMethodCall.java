package com.dorrotor.util.soap;

/**
 * Has no fields: the four-argument constructor keeps none of its arguments and every getter
 * returns null, so callers must handle null.
 */
public class SoapMethodCall {

  public SoapMethodCall() {
  }


  /**
   SoapMethodCall

   @param name String
   @param parameterNames String[]
   @param parameterValues Object[]
   @param parameterTypes Class[]
   */
  public SoapMethodCall(String name, String[] parameterNames, Object[] parameterValues, Class[] parameterTypes) {
  }

  /**
   getName

   @return String
   */
  public String getName() {
    return null;
  }

  /**
   getParameterValues

   @return Object[]
   */
  public Object[] getParameterValues() {
    return null;
  }

  /**
   getParameterType

   @return Class[]
   */
  public Class[] getParameterType() {
    return null;
  }

  /**
   getParameterNames

   @return String[]
   */
  public String[] getParameterNames() {
    return null;
  }
}
