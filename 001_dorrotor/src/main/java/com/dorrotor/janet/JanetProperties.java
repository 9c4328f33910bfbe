/*
 * Reads feature switches from JVM system properties. Each accessor decodes its property name with
 * a position-keyed XOR and then looks it up. The boolean accessors count any set value as true.
 */
package com.dorrotor.janet;

public final class JanetProperties
{
  public static final String CONFIG_FILE = "";
  
  public static String getConfigFromFile()
  {
    return getStringProperty(decodeString(""));
  }
  
  public static boolean isInternalLogging()
  {
    return getBooleanProperty(decodeString(""));
  }
  
  public static boolean use13IO()
  {
    return getBooleanProperty(decodeString(""));
  }
  
  private static boolean getBooleanProperty(String name)
  {
    // Only presence counts, so setting the property to false still yields true.
    return getStringProperty(name) != null;
  }
  
  private static String getStringProperty(String name)
  {
    // An empty name is answered as an unset property.
    return name.length() == 0 ? null : System.getProperty(name);
  }
  
  private static String decodeString(String value)
  {
    char[] chars = value.toCharArray();
    int length = chars.length;
    int pos = 0;
    while (pos < length)
    {
      int key;
      switch (pos % 5)
      {
      case 0: 
        key = 39;
        break;
      case 1: 
        key = 77;
        break;
      case 2: 
        key = 89;
        break;
      case 3: 
        key = 62;
        break;
      default: 
        key = 89;
      }
      // XOR with the same key restores the input, so one routine both encodes and decodes; the key
      // cycles every five characters.
      chars[pos] = ((char)(chars[pos] ^ key));
      
      pos++;
    }
    return new String(chars);
  }
}
