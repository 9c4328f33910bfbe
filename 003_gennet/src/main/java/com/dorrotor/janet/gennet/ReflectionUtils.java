/*
 * Answers reflection questions about classes, methods and constructors: superclass and interface
 * ancestry, signature equality, '$' in type names, and getter/setter style pairs whose single
 * parameter is a remote interface. Three class references are loaded by name on first use and
 * cached in static fields, and the declared methods of one of them are captured once when the
 * class initializes. The signature comparisons feed hasMatchingSuperConstructor, isInheritedMethod
 * and matchesDeclaredMethod. isRemoteInterface builds on implementsInterface, and
 * listPropertyTypes and isPropertyAccessor both build on isRemoteInterface and
 * hasAccessorWithType. Most methods read ClassSourceFrame.guard on entry and take a shorter path
 * when it is nonzero.
 */
package com.dorrotor.janet.gennet;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflectionUtils
{
  /**
   * Loaded on the first call to extendsRemoteObject and compared by equals against each class in a
   * superclass chain.
   */
  static Class remoteObjectClass;
  /**
   * Loaded on the first call to isRemoteInterface that reaches the lookup, then used as the goal
   * of implementsInterface.
   */
  static Class remoteInterface;
  /**
   * Set by the static initializer and, if still null, by isInheritedMethod; that method skips this
   * class when walking superclasses.
   */
  static Class objectClass;
  /**
   * Declared methods of objectClass, captured once at class initialization; matchesDeclaredMethod
   * scans this array.
   */
  private static Method[] cachedMethods;

  /**
   * Runs once, on first use of the class; a failed lookup raises NoClassDefFoundError from
   * loadClass, and that error escapes class initialization.
   */
  static
  {
    Class objectType = objectClass;
    if (ClassSourceFrame.guard == 0 && objectType == null) {
      objectType = objectClass = loadClass(decodeString(""));
    }
    cachedMethods = objectType.getDeclaredMethods();
  }
  
  private ReflectionUtils()
  {
  }
  
  /**
   * The child class itself is never compared, because the superclass is fetched before the first
   * name check. So isSubclassNamed("p.A", "p.A") is false unless an ancestor is also named p.A. An
   * unloadable child name also gives false.
   */
  public static boolean isSubclassNamed(String parentClassName, String childClassName)
  {
    try
    {
      Class childClass = ClassLoaderHolder.loadClass(childClassName);
      while (true)
      {
        childClass = childClass.getSuperclass();
        if (childClass == null) {
          return false;
        }
        if (childClass.getName().equals(parentClassName))
          return true;
      }
    }
    catch (ClassNotFoundException e) {}
    return false;
  }
  
  /**
   * Walks from c itself up through its superclasses, returning true at the first class equal to
   * the remote object class. Any Exception gives false.
   */
  public static boolean extendsRemoteObject(Class c)
  {
    int guard = ClassSourceFrame.guard;
    try
    {
      for (Class nextClass = c; nextClass != null; nextClass = nextClass.getSuperclass())
      {
        Class remoteClass = remoteObjectClass;
        if (guard == 0 && remoteClass == null) {
          remoteClass = remoteObjectClass = loadClass(decodeString(""));
        }
        boolean same = nextClass.equals(remoteClass);
        // With guard nonzero, only c itself is compared.
        if (guard != 0)
          return same;
        if (same)
          return true;
      }
      return false;
    }
    catch (Exception e)
    {
      return false;
    }
  }
  
  /**
   * True when the return type or any parameter type has '$' in its name. With guard nonzero, only
   * the return type is tested.
   */
  public static boolean hasInnerClassType(Method m)
  {
    int guard = ClassSourceFrame.guard;
    boolean ret = false;
    Class rtype = m.getReturnType();
    if (guard != 0)
      return isInnerClassName(rtype.getName());
    if (rtype != null && isInnerClassName(rtype.getName()))
      ret = true;
    if (!ret)
    {
      Class[] parms = m.getParameterTypes();
      for (int j = 0; j < parms.length; j++)
      {
        if (isInnerClassName(parms[j].getName()))
        {
          ret = true;
          break;
        }
      }
    }
    return ret;
  }
  
  /**
   * True when any parameter type name contains '$'. With guard nonzero the loop exits before
   * testing, so the result is false.
   */
  public static boolean hasInnerClassParam(Constructor c)
  {
    int guard = ClassSourceFrame.guard;
    boolean ret = false;
    Class[] parms = c.getParameterTypes();
    for (int k = 0; k < parms.length; k++)
    {
      if (guard != 0)
        break;
      if (isInnerClassName(parms[k].getName()))
      {
        ret = true;
        break;
      }
    }
    return ret;
  }
  
  /**
   * With guard 0, "a.Outer$Inner" gives index 7, mapped to 1, so true; "a.Plain" gives -1, mapped
   * to 0, so false.
   */
  public static boolean isInnerClassName(String name)
  {
    int loc = name.indexOf('$');
    if (ClassSourceFrame.guard == 0)
      loc = loc >= 0 ? 1 : 0;
    return (loc & 1) != 0;
  }
  
  /**
   * The search starts at superClass's own superclass, not at superClass, and matches on parameter
   * types alone.
   */
  public static boolean hasMatchingSuperConstructor(Class superClass, Constructor con)
  {
    int guard = ClassSourceFrame.guard;
    Class current = superClass;
    outer:
    while ((current = current.getSuperclass()) != null)
    {
      Constructor[] constructors = current.getDeclaredConstructors();
      for (int j = 0; j < constructors.length; j++)
      {
        if (guard != 0)
          break outer;
        if (sameConstructorSignature(con, constructors[j]))
          return true;
      }
    }
    return false;
  }
  
  /**
   * For an interface, only the methods declared by its direct superinterfaces are checked; deeper
   * ancestors are not. For a class, every superclass except objectClass is searched.
   */
  public static boolean isInheritedMethod(Class parentClass, Method checkMethod)
  {
    int guard = ClassSourceFrame.guard;
    if (guard == 0 && parentClass.isInterface())
    {
      Class[] interfaces = parentClass.getInterfaces();
      if (interfaces != null)
      {
        for (int j = 0; j < interfaces.length; j++)
        {
          Method[] methods = interfaces[j].getDeclaredMethods();
          for (int m = 0; m < methods.length; m++)
          {
            if (sameMethodSignature(checkMethod, methods[m]))
              return true;
          }
        }
      }
      return false;
    }
    Class current = parentClass;
    while ((current = current.getSuperclass()) != null)
    {
      Class objectType = objectClass;
      if (guard == 0 && objectType == null) {
        objectType = objectClass = loadClass(decodeString(""));
      }
      // Skipping this class keeps its methods from counting as inherited.
      if (current != objectType)
      {
        Method[] methods = current.getDeclaredMethods();
        if (guard != 0)
          return false;
        for (int j = 0; j < methods.length; j++)
        {
          if (sameMethodSignature(checkMethod, methods[j]))
            return true;
        }
      }
    }
    return false;
  }
  
  public static boolean sameConstructorSignature(Constructor c1, Constructor c2)
  {
    int guard = ClassSourceFrame.guard;
    boolean same = false;
    // a constructor is named after its own class, so constructors of two classes match on their parameters
    boolean sameName = true;
    if (guard != 0)
      return sameName;
    if (sameName)
    {
      Class[] params1 = c1.getParameterTypes();
      Class[] params2 = c2.getParameterTypes();
      // Different lengths mean no match; two empty parameter lists match.
      if (params1.length == params2.length)
      {
        same = true;
        for (int j = 0; j < params1.length; j++)
        {
          if (!params1[j].equals(params2[j]))
          {
            same = false;
            break;
          }
        }
      }
    }
    return same;
  }
  
  /**
   * Compares name, return type and parameter types in order. The declaring class and thrown
   * exceptions are ignored. With guard nonzero, only the names are compared.
   */
  public static boolean sameMethodSignature(Method m1, Method m2)
  {
    int guard = ClassSourceFrame.guard;
    boolean same = false;
    boolean sameName = m1.getName().equals(m2.getName());
    if (guard != 0)
      return sameName;
    if (sameName && m1.getReturnType().equals(m2.getReturnType()))
    {
      Class[] params1 = m1.getParameterTypes();
      Class[] params2 = m2.getParameterTypes();
      if (params1.length == params2.length)
      {
        same = true;
        for (int j = 0; j < params1.length; j++)
        {
          // Parameters are compared by class name, so same-named types from different class
          // loaders still match.
          if (!params1[j].getName().equals(params2[j].getName()))
          {
            same = false;
            break;
          }
        }
      }
    }
    return same;
  }
  
  /**
   * "a.b.C" gives "C"; a name with no dot, or with its only dot at index 0, is returned unchanged.
   */
  public static String simpleName(String className)
  {
    int loc = className.lastIndexOf('.');
    return loc > 0 ? className.substring(loc + 1) : className;
  }
  
  /**
   * True when any captured method has the same signature as m; an empty cache gives false.
   */
  public static boolean matchesDeclaredMethod(Method m)
  {
    int guard = ClassSourceFrame.guard;
    boolean ret = false;
    for (int k = 0; k < cachedMethods.length; k++)
    {
      boolean bool = sameMethodSignature(m, cachedMethods[k]);
      if (guard != 0)
        return bool;
      if (bool)
      {
        ret = true;
        break;
      }
    }
    return ret;
  }
  
  /**
   * Tests private, then protected, then public, and returns a fixed decoded label for the first
   * that holds. Package-private access gives an empty string.
   */
  public static String accessModifierName(int modifier)
  {
    int guard = ClassSourceFrame.guard;
    boolean matches = Modifier.isPrivate(modifier);
    if (guard == 0)
    {
      if (matches)
        return decodeString("");
      matches = Modifier.isProtected(modifier);
      if (matches)
        return decodeString("");
      matches = Modifier.isPublic(modifier);
    }
    return matches ? decodeString("") : "";
  }
  
  /**
   * Depth-first search through c's interfaces and their superinterfaces, using identity with goal;
   * c's superclasses are not searched. Passing goal itself as c gives false unless goal extends
   * itself.
   */
  public static boolean implementsInterface(Class c, Class goal)
  {
    int guard = ClassSourceFrame.guard;
    boolean ret = false;
    Class[] interfaces = c.getInterfaces();
    if (interfaces != null)
    {
      for (int k = 0; k < interfaces.length; k++)
      {
        if (guard == 0 && interfaces[k] == goal)
          return true;
        ret = implementsInterface(interfaces[k], goal);
        if (guard != 0 || ret)
          return ret;
      }
    }
    return ret;
  }
  
  /**
   * True only for an interface that extends the remote interface at some depth. The remote
   * interface itself gives false, since implementsInterface does not match c against goal.
   */
  public static boolean isRemoteInterface(Class c)
  {
    int guard = ClassSourceFrame.guard;
    boolean isInterface = c.isInterface();
    if (guard != 0)
      return isInterface;
    if (!isInterface)
      return false;
    Class remote = remoteInterface;
    if (remote == null) {
      remote = remoteInterface = loadClass(decodeString(""));
    }
    return implementsInterface(c, remote);
  }
  
  /**
   * Collects the parameter type of each declared method whose name starts with a three-character
   * prefix and whose single parameter is a remote interface. The type is added only when a partner
   * method with another prefix takes that same type. A type is added once per qualifying method,
   * so the list can hold duplicates.
   */
  public static List listPropertyTypes(Class c)
  {
    int guard = ClassSourceFrame.guard;
    ArrayList ret = new ArrayList();
    Method[] methods = c.getDeclaredMethods();
    for (int j = 0; j < methods.length; j++)
    {
      if (guard != 0)
        break;
      String name = methods[j].getName();
      // The length check keeps substring from throwing on names shorter than three characters.
      if (name.length() >= 3 && name.substring(0, 3).equalsIgnoreCase(decodeString("")))
      {
        Class[] parms = methods[j].getParameterTypes();
        if (parms.length == 1 && isRemoteInterface(parms[0]))
        {
          Class rclass = parms[0];
          if (hasAccessorWithType(methods, decodeString(""), rclass))
            ret.add(rclass);
        }
      }
    }
    return ret;
  }
  
  /**
   * Finds a method whose name begins with pattern, ignoring case, and whose only parameter equals
   * type exactly.
   */
  private static boolean hasAccessorWithType(Method[] arr, String pattern, Class type)
  {
    int guard = ClassSourceFrame.guard;
    boolean ret = false;
    for (int j = 0; j < arr.length; j++)
    {
      if (guard != 0)
        break;
      String name = arr[j].getName();
      if (name.length() >= pattern.length() && name.substring(0, pattern.length()).equalsIgnoreCase(pattern))
      {
        Class[] parms = arr[j].getParameterTypes();
        if (parms.length == 1 && parms[0].equals(type))
        {
          ret = true;
          break;
        }
      }
    }
    return ret;
  }
  
  /**
   * m qualifies when its name starts with one of two prefixes, of three or six characters, and it
   * takes one remote-interface parameter. arr must also hold the matching partner method for that
   * same type. getter holds the partner prefix to look for.
   */
  public static boolean isPropertyAccessor(Method m, Method[] arr)
  {
    int guard = ClassSourceFrame.guard;
    boolean ret = false;
    String mname = m.getName();
    String getter = null;
    if (guard != 0)
    {
      if (mname.length() >= 3)
        getter = mname.substring(0, 6);
    }
    else if (mname.length() >= 3 && mname.substring(0, 3).equalsIgnoreCase(decodeString("")))
      getter = decodeString("");
    else if (mname.length() >= 6 && mname.substring(0, 6).equalsIgnoreCase(decodeString("")))
      getter = decodeString("");
    if (getter != null)
    {
      Class[] parms = m.getParameterTypes();
      if (guard != 0)
        return (parms.length & 1) != 0;
      if (parms.length == 1 && isRemoteInterface(parms[0]) && hasAccessorWithType(arr, getter, parms[0]))
        ret = true;
    }
    return ret;
  }
  
  /**
   * Uses Class.forName and rethrows ClassNotFoundException as NoClassDefFoundError, keeping only
   * the message, so callers need not declare a checked exception.
   */
  static Class loadClass(String paramString) {
    try {
      return Class.forName(paramString);
    } catch (ClassNotFoundException localClassNotFoundException) {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }
  
  /**
   * XORs each character with a key picked by its position mod 5; for example position 7 gives 7 %
   * 5 = 2, so key 37. XOR undoes itself, so the same routine both encodes and decodes, and the
   * length never changes.
   */
  private static String decodeString(String paramString)
  {
    char[] chars = paramString.toCharArray();
    int length = chars.length;
    int i = 0;
    // xor each character with a repeating five-value key
    while (i < length)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 12;
          break;
        case 1:
          key = 56;
          break;
        case 2:
          key = 37;
          break;
        case 3:
          key = 36;
          break;
        default:
          key = 60;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    return new String(chars);
  }
}
