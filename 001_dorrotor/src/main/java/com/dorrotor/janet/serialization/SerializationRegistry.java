/*
 * Keeps field maps for serializable types under their type names, plus ready Serializer wrappers
 * for common Java and .NET types. resolveType finds a map by trying the name as given, then a
 * .NET-style mirror name, a generic exception entry or a freshly loaded Java class, and caches
 * what it builds for plain Java classes. registerDefaults fills the wrapper table, guarded by the
 * shared state counter that InvokerRegistry also reads.
 */
package com.dorrotor.janet.serialization;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.Collections.ArrayList;
import com.dorrotor.janet.System.DateTime;
import com.dorrotor.janet.System.Decimal;
import com.dorrotor.janet.System.MissingMemberException;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.util.settingsserialization.SettingsFlags;

import java.util.Hashtable;

public class SerializationRegistry
{
 public static final String namespacePrefix = "com.dorrotor.janet.";
 public static final String systemNamespace = "com.dorrotor.janet.System";
 /**
  * Maps a name to its SerializationFieldMap; filled by the register methods and by resolveType for
  * plain Java classes.
  */
 static Hashtable           serializers     = new Hashtable ();
 static Hashtable           wrappers        = new Hashtable ();
 /**
  * Raised by registerDefaults when SettingsFlags.active is set; while it is nonzero,
  * registerDefaults and InvokerRegistry.getInvoker skip their work.
  */
 public static int state    = 0;

 public SerializationRegistry()
 {
 }

 /**
  * If building the map fails, the error is printed and the name stays unregistered.
  */
 public static void registerType(String name, Class type, String phases[][],boolean includeSuperClass)
 {
  try
  {
   SerializationFieldMap h = new SerializationFieldMap(type, phases, includeSuperClass, name);
   serializers.put(name, h);
  }
  catch(RemoteException e)
  {
   e.printStackTrace();
  }
 }

 public static void register(String name, Class type, String phases[][], boolean includeSuperClass)
 {
  registerType(name, type, phases, includeSuperClass);
 }

 public static void registerTypeSimple(String name, Class type, boolean includeSuperClass)
 {
  try
  {
   SerializationFieldMap h = new SerializationFieldMap(null, type, includeSuperClass, name);
   serializers.put(name, h);
  }
  catch(RemoteException e)
  {
   e.printStackTrace();
  }
 }

 public static SerializationFieldMap getTypeInfo(String name)
   throws ClassNotFoundException, RemoteException
 {
  return resolveType(null, name);
 }

 public static SerializationFieldMap resolveType(Object newVal, String name)
  throws ClassNotFoundException, RemoteException
  {
    SerializationFieldMap holder = (SerializationFieldMap)serializers.get(name);
    if(holder == null)
    {
      // Example: com.dorrotor.janet.System.Foo$Bar is looked up as System.Foo+Bar; if it is still
      // missing after the class loads, null is returned.
      if(name.startsWith("com.dorrotor.janet.System"))
      {
        // a nested mirror registers under its .NET name, where '+' stands for '$'
        String mapName = name.substring("com.dorrotor.janet.".length()).replace('$', '+');
        holder = (SerializationFieldMap)serializers.get(mapName);
        if(holder == null)
        {
          // load the class, then look its entry up again
          Class.forName(name);
          holder = (SerializationFieldMap)serializers.get(mapName);
        }
        return holder;
      }
      // A System name ending in Exception, such as System.IO.IOException, resolves to the
      // System.Exception entry; other System names load the mirror class with '+' turned back into
      // '$'.
      if(name.startsWith("System"))
      {
        if(name.endsWith("Exception"))
          name = "System.Exception";
        Class.forName((new StringBuffer()).append("com.dorrotor.janet.").append(name.replace('+', '$')).toString());
        return (SerializationFieldMap)serializers.get(name);
      }
      // Any non-System exception name also falls back to the System.Exception entry.
      if(name.endsWith("Exception"))
      {
        name = "System.Exception";
        Class.forName((new StringBuffer()).append("com.dorrotor.janet.").append(name).toString());
        return (SerializationFieldMap)serializers.get(name);
      }
      // Any other name must be a loadable Java class; its new map is cached under that name.
      Class type = Class.forName(name);
      holder = new SerializationFieldMap(newVal, type, false, name);
      serializers.put(name, holder);
      return holder;
    }
    // Cached System maps are returned as they are, ignoring newVal.
    if(name.startsWith("com.dorrotor.janet.System") || name.startsWith("System"))
      return holder;
    // A cached map with hasObjectField set is rebuilt around newVal on every call, and the rebuilt
    // map is not cached.
    if(holder.hasObjectField)
      holder = new SerializationFieldMap(newVal, holder.targetClass, false, name);
    return holder;
  }

 public static Serializer getSerializer(String name)
 {
  return (Serializer)wrappers.get(name);
 }

 public static boolean isTypeRegistered(String name)
 {
  return serializers.containsKey(name);
 }

 public static void registerDefaults()
 {
  boolean dN = state != 0;
  CommonConfig config = CommonConfig.getConfig();
  if(!dN)
  {
   // Collection wrappers are added only when the configuration asks for generated wrappers; the
   // other wrappers are registered on every pass made while state is zero.
   if(config.getGenerateWrappers())
   {
    wrappers.put("java.util.Vector", new ArrayList());
    wrappers.put("java.util.LinkedList", new ArrayList());
    wrappers.put("java.util.ArrayList", new ArrayList());
    wrappers.put("java.util.Hashtable", new com.dorrotor.janet.System.Collections.Hashtable());
    wrappers.put("java.util.HashMap", new com.dorrotor.janet.System.Collections.Hashtable());
    wrappers.put("java.util.TreeMap", new com.dorrotor.janet.System.Collections.Hashtable());
    wrappers.put("java.util.Properties", new com.dorrotor.janet.System.Collections.Hashtable());
   }
   wrappers.put("com.dorrotor.janet.System.TimeSpan", new TimeSpan(0L));
   wrappers.put("System.TimeSpan", new TimeSpan(0L));
   wrappers.put("java.util.Date", new DateTime(0L));
   wrappers.put("System.DateTime", new DateTime(0L));
   wrappers.put("java.math.BigDecimal", new Decimal());
   wrappers.put("System.Decimal", new Decimal());
   wrappers.put("com.dorrotor.janet.System.MissingMemberException", new MissingMemberException());
   wrappers.put("com.dorrotor.janet.System.MissingFieldException", new MissingMemberException());
   wrappers.put("com.dorrotor.janet.System.MissingMethodException", new MissingMemberException());
  }
  if(SettingsFlags.active)
   state ++;
 }

}
