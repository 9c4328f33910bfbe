/*
 * Checks generator settings held in a ConfigHolder before output starts, throwing ErrorInfo with a
 * numeric code and two message texts. validateSettings runs the checks in a fixed order: the
 * second value as a writable name, the third as a jar name, the fourth as a directory, then each
 * key of the primary table as a loadable class. The jar name is normalized and written back into
 * the config, and the first failing check stops the rest. Messages come from a resource bundle
 * bound once at class initialization.
 */
package com.dorrotor.janet.gennet;

import com.dorrotor.janet.RemoteException;

import java.io.File;
import java.util.Enumeration;
import java.util.ResourceBundle;

class SettingsValidator
{
  private static final int ERROR_EMPTY_NAME = 1001;
  private static final int ERROR_EMPTY_PATH = 1002;
  private static final int ERROR_INVALID_SUFFIX = 1003;
  private static final int ERROR_NO_CLASSES = 1004;
  private static final int ERROR_CLASS_NOT_FOUND = 1005;
  private static final int ERROR_WRITE_FAILED = 1006;
  /**
   * Bound once when this class initializes; a later reassignment of GenNetApp.resources is not
   * seen through this field.
   */
  private static ResourceBundle messages = GenNetApp.resources;
  
  /**
   * A failure in validateWritable leaves the third value untouched, because normalization happens
   * only after that check passes.
   */
  public static void validateSettings(ConfigHolder config)
    throws com.dorrotor.util.tools.ErrorInfo
  {
    String name = config.getSecondValue();
    validateWritable(name);
    String jarname = config.getThirdValue();
    jarname = appendExtension(jarname);
    config.setThirdValue(jarname);
    String dir = config.getFourthValue();
    validateDirectory(dir);
    
    validateClasses(config);
  }
  
  /**
   * A null or empty name fails with 1001. An AssemblyWriter is then opened on the name, and it
   * must translate a fixed input to a fixed expected output; a mismatch or a RemoteException fails
   * with 1006.
   */
  public static void validateWritable(String name)
    throws com.dorrotor.util.tools.ErrorInfo
  {
    if ((ClassSourceFrame.guard == 0 && name == null) || (name.length() < 1)) {
      throw new com.dorrotor.util.tools.ErrorInfo(1001, messages.getString(decodeString("")), messages.getString(decodeString("")));
    }
    
    try
    {
      AssemblyWriter out = new AssemblyWriter(name, decodeString(""), false);
      String name2 = out.translateName(decodeString(""));
      if (!name2.equals(decodeString(""))) {
        throw new com.dorrotor.util.tools.ErrorInfo(1006, messages.getString(decodeString("")), "");
      }
    }
    catch (RemoteException r)
    {
      throw new com.dorrotor.util.tools.ErrorInfo(1006, GenNetApp.resources.getString(decodeString("")), r.getMessage());
    }
  }
  
  /**
   * A null or empty name fails with 1003. Otherwise a fixed suffix is appended unless already
   * present, so calling this again on its own result changes nothing.
   */
  public static String appendExtension(String jarname)
    throws com.dorrotor.util.tools.ErrorInfo
  {
    int guard = ClassSourceFrame.guard;
    if (guard == 0 && (jarname == null || jarname.length() < 1)) {
      throw new com.dorrotor.util.tools.ErrorInfo(1003, messages.getString(decodeString("")), messages.getString(decodeString("")));
    }
    boolean hasExtension = (guard == 0) ? jarname.endsWith(decodeString("")) : jarname.length() != 0;
    if (!hasExtension) {
      jarname = new StringBuffer().append(jarname).append(decodeString("")).toString();
    }
    return jarname;
  }
  
  /**
   * A null or empty path fails with code 1002.
   */
  public static void validateDirectory(String path)
    throws com.dorrotor.util.tools.ErrorInfo
  {
    if ((ClassSourceFrame.guard == 0 && path == null) || (path.length() < 1)) {
      throw new com.dorrotor.util.tools.ErrorInfo(1002, messages.getString(decodeString("")), messages.getString(decodeString("")));
    }
    File f = new File(path);
  }
  
  /**
   * An empty table fails with 1004. Each key is then loaded in turn, and the first class that
   * cannot be loaded fails with 1005 and its name attached. With guard nonzero, only the first key
   * is checked.
   */
  public static void validateClasses(ConfigHolder config)
    throws com.dorrotor.util.tools.ErrorInfo
  {
    int found = 0;
    Enumeration e = config.getPrimaryTable().getKeys();
    if (!e.hasMoreElements()) {
      throw new com.dorrotor.util.tools.ErrorInfo(1004, messages.getString(decodeString("")), messages.getString(decodeString("")));
    }
    while (e.hasMoreElements())
    {
      String cname = (String)e.nextElement();
      try
      {
        ClassLoaderHolder.loadClass(cname);
        found++;
      }
      catch (ClassNotFoundException x)
      {
        // Both failure kinds map to the same code and text, so callers see one error shape for a
        // missing class.
        throw new com.dorrotor.util.tools.ErrorInfo(1005, decodeString("") + cname, decodeString(""));
      }
      catch (NoClassDefFoundError err)
      {
        throw new com.dorrotor.util.tools.ErrorInfo(1005, decodeString("") + cname, decodeString(""));
      }
      if (ClassSourceFrame.guard != 0) {
        return;
      }
    }
    if (found < 1) {
      throw new com.dorrotor.util.tools.ErrorInfo(1005, messages.getString(decodeString("")), messages.getString(decodeString("")));
    }
  }
  
  /**
   * Same XOR scheme as in ReflectionUtils but with other key values, so strings encoded for one
   * class do not decode in the other; for example position 3 uses key 23 here.
   */
  private static String decodeString(String paramString) {
    char[] chars = paramString.toCharArray();
    int length = chars.length;
    int j = 0;
    // xor each character with a repeating five-value key
    while (j < length)
    {
      int key;
      switch (j % 5)
      {
        case 0:
          key = 115;
          break;
        case 1:
          key = 29;
          break;
        case 2:
          key = 53;
          break;
        case 3:
          key = 23;
          break;
        default:
          key = 16;
          break;
      }
      chars[j] = (char) (chars[j] ^ key);
      j++;
    }
    return new String(chars);
  }
}
