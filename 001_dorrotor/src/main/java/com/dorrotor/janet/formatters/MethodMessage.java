/*
 * Carries one remote method call and later its reply: the target type and namespace URI, method
 * name, arguments, parameter names or types, return value and fault. One constructor takes every
 * name directly. The other reads the type and assembly names from an ObjRef and builds targetUri
 * through TypeMapper. The reflective Method is found lazily through InvokerRegistry when getMethod
 * is first called. setResponse turns the same object into the reply by marking it responded and
 * renaming the method.
 */
package com.dorrotor.janet.formatters;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.remoting.ObjRef;
import com.dorrotor.janet.serialization.InvokerRegistry;
import com.dorrotor.janet.serialization.MethodInvoker;
import com.dorrotor.util.logging.Log;

import java.lang.reflect.Method;

public class MethodMessage {

  /*package*/
  String typeName;
  String className;
  String methodName;
  String signature;
  Object[] args;
  String[] paramNames;
  Class[] paramTypes;
  Method method;
  /**
   * Namespace URI of the target type; getMethodKey prefixes the method name with it.
   */
  String targetUri;

  String[][] paramTypeNames;
  int[] argIndexes;

  /**
   * Set by the constructor and forced to true by setResponse.
   */
  boolean responded;
  ObjRef remoteRef;
  Object returnValue;
  String fault;

  String correlationId = null;
  String uri; // invoker lookup key; className is used when null
  String assemblyName; // assembly part of the type name a binary call names

  public MethodMessage(String typeName,
              String className,
              String methodName,
              String targetUri,
              String signature,
              int[] argIndexes,
              String[] paramNames,
              boolean responded) {
    this.typeName = typeName;
    this.className = className;
    this.signature = signature;
    this.methodName = methodName;
    this.targetUri = targetUri;
    this.argIndexes = argIndexes;
    this.paramNames = paramNames;
    this.responded = responded;
  }

  public void setArgs(Object[] args) {
    this.args = args;
  }

  public void setCorrelationId(String id) {
    this.correlationId = id;
  }

  public String getCorrelationId() {
    return this.correlationId;
  }

  public MethodMessage(ObjRef remote, String uri, String methodName, String signature, int[] argIndexes,
            String []  paramNames, boolean responded, String className) {
    // In this constructor typeName holds the reference's assembly name, not a type name as in the
    // other constructor.
    typeName = remote.getAssemblyName();
    this.uri = uri;

    this.className = remote.getTypeNameWithoutAssembly();

    this.signature = signature;
    this.methodName = methodName;
    this.argIndexes = argIndexes;
    this.paramNames = paramNames;
    this.remoteRef = remote;
    this.responded = responded;
    // the className argument only overrides the namespace of the target uri
    if (className==null) {
      targetUri = TypeMapper.buildNamespaceUri(typeName, this.className);
    } else {
      targetUri = TypeMapper.buildNamespaceUri(typeName, className);
    }
  }

  /**
   * When lookup fails it only logs a warning and leaves method null, so getMethod returns null and
   * tries again on its next call.
   */
  private void resolveMethod(){
    if (methodName == null) {
      return;
    }
    try {
      // uri is set only by the ObjRef constructor, so messages built from plain names are looked
      // up by className.
      MethodInvoker mi = InvokerRegistry.getInvoker(uri==null?className:uri);
      method = mi.findMethod(methodName,getParamTypes());
    }
    catch (RemoteException re) {
      if (Log.isEnabled(Log.WARNING, Log.LOG_ALL)) {
        Log.log(Log.WARNING, Log.LOG_ALL, "Method " + className + "." +
                  methodName + " not found");
      }
    }
  }

  public Method getMethod() {
    if (method == null) {
      resolveMethod();
    }
    return method;
  }

  public String getTargetUri() {
    return this.targetUri;
  }

  /**
   * For a targetUri of "urn:a" and method "Add" this gives "urn:a#Add", and "urn:a#AddResponse"
   * after setResponse; a null targetUri appends as "null".
   */
  public String getMethodKey() {
    StringBuffer sb = new StringBuffer();
    sb.append(getTargetUri());
    sb.append("#");
    sb.append(methodName);
    return sb.toString();
  }

  public String getClassName() {
    return className;
  }
  public String getMethodName() {
    return methodName;
  }

  public int[] getArgIndexes() {
    return argIndexes;
  }

  /**
   * Throws when args is null or empty; returns null when the last argument is null or is not an
   * array.
   */
  public Class getLastArgComponentType() {

    Object obj = args[args.length - 1];
    if (obj == null)
      return null;

    return args[args.length - 1].getClass().getComponentType();
  }
  public Object[] getArgs() {
    return args;
  }

  /**
   * Copies every argument except the last; for three arguments it returns the first two, and an
   * empty args array makes the new array size negative and throws.
   */
  public Object[] getInArgs() {
    Object inArgs[] = new Object[args.length - 1];
    for (int i = 0; i < inArgs.length; i++)
      inArgs[i] = args[i];
    return inArgs;
  }

  public String[] getParamNames() {
    return paramNames;
  }

  /**
   * Drops the last name in the same way as getInArgs, so both stay aligned by position.
   */
  public String[] getInParamNames() {
    if (paramNames == null){
      return null;
    }
    String[] inParamNames = new String[paramNames.length-1];
    for (int i=0; i<inParamNames.length; i++){
      inParamNames[i] = paramNames[i];
    }
    return inParamNames;
  }

  public String getSignature() {
    return signature;
  }


  /**
   * The first source found wins and is cached, except the resolved method's types, which are read
   * again on each call.
   */
  public Class[] getParamTypes() throws RemoteException {
    if (paramTypes!=null){
      return paramTypes;
    }
    // When only names are known this caches an array of nulls of the same length, so
    // paramTypeNames set later are never used unless setParamTypes replaces the cache.
    if (paramNames!=null){
      paramTypes = new Class[paramNames.length];
      return paramTypes;
    }
    if (paramTypeNames!=null){
      paramTypes = new Class[paramTypeNames.length];
      for(int i=0; i<paramTypes.length; i++){
        // Each pair holds the local type name, then its namespace.
        paramTypes[i] = TypeMapper.resolveTypeByUri(paramTypeNames[i][0],paramTypeNames[i][1]);
      }
      return paramTypes;
    }
    if (method==null){
      return null;
    }
    return method.getParameterTypes();

  }

  /**
   * Uses only an already resolved method and does not start resolution, so it returns null before
   * getMethod has succeeded.
   */
  public Class getReturnClass() throws RemoteException{
    if (method==null){
      return null;
    }
    return method.getReturnType();
  }

  public String[][] getParamTypeNames() {
    return paramTypeNames;
  }

  public void setParamTypeNames(String[][] paramTypeNames) {
    this.paramTypeNames = paramTypeNames;
  }

  public void setParamTypes(Class[] paramTypes) {
    this.paramTypes = paramTypes;
  }

  public String getTypeName() {
    return typeName;
  }

  public boolean isResponded() {
    return responded;
  }

  public void setResponse(Object returnValue) {
    this.responded = true;
    // Appends on every call: "Add" becomes "AddResponse", and a second call gives
    // "AddResponseResponse".
    this.methodName += "Response";
    this.returnValue = returnValue;
  }

  public ObjRef getRemoteRef() {
    return remoteRef;
  }

  public Object getReturnValue() {
    return returnValue;
  }
  public void setReturnValue(Object returnValue) {
    this.returnValue = returnValue;
  }

  public String getAssemblyName() {
    return assemblyName;
  }
  public void setAssemblyName(String assemblyName) {
    this.assemblyName = assemblyName;
  }

  public String getFault() {
    return fault;
  }
  public void setFault(String fault) {
    this.fault = fault;
  }

}
