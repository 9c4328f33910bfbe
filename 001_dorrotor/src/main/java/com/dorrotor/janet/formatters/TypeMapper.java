/*
 * Maps types between the .NET remoting wire format and Java classes, in both directions. Incoming
 * type names are resolved to Java classes through xmlTypeMap. These names are either a local name
 * joined to a namespace URI or a dotted System name. Resolution falls back to Class.forName,
 * builds array classes from bracket specs and writes each result back into the same map. Outgoing
 * Java classes become .NET type names, assembly-qualified names, namespace URIs, superclass and
 * interface name lists and integer type flags, each memoised in a static Hashtable. Argument
 * helpers convert decoded values to the parameter types a reflective call expects, and
 * findConstructor picks a constructor by the same loose assignability rules.
 */
package com.dorrotor.janet.formatters;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.Collections.ArrayList;
import com.dorrotor.janet.System.Type;
import com.dorrotor.janet.System.UnitySerializationHolder;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;
import com.dorrotor.janet.configuration.ServerConfigMap;
import com.dorrotor.janet.control.Janet;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.rmi.server.RemoteStub;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class TypeMapper {

    /**
     * Resolution table and cache in one: the static block seeds fixed mappings, and resolveClass
     * and resolveTypeByUri add every name they resolve, so later lookups of the same string skip
     * reflection.
     */
    private static Hashtable xmlTypeMap = new Hashtable();
    /**
     * Primitive Java type name to its one-letter JVM descriptor, used by toArrayClass to build
     * array class names such as "[I".
     */
    private static Hashtable primitiveSignatures = new Hashtable();
    /**
     * Used only as a set: isSimpleObject and isSimpleClass test key presence for primitives, their
     * wrappers and String.
     */
    private static Hashtable simpleTypeNames = new Hashtable();
    /**
     * Cache of "TypeName, assembly" strings filled by getSimpleName, keyed by Java class name, and
     * by getDotNetTypeName.
     */
    private static Hashtable assemblyQualifiedCache = new Hashtable();
    /**
     * Java name to .NET type name; the single-letter keys let applyArraySpec map the element part
     * it cuts out of a primitive array name, e.g. "I" from "[I".
     */
    private static Hashtable netTypeNames = new Hashtable();
    /**
     * Seeded flag values for primitives, wrappers and String; getTypeFlags adds a computed entry
     * for every other class name it is asked about.
     */
    private static Hashtable typeFlagsCache = new Hashtable();
    /**
     * Keyed by Class object; getSuperclassNames fills it once per class and then ignores its
     * second argument for that class.
     */
    private static Hashtable superclassNamesCache = new Hashtable();
    /**
     * Keyed by Class object; getInterfaceNames fills it once per class.
     */
    private static Hashtable interfaceNamesCache = new Hashtable();
    /**
     * Class name to the pass-by-value decision made by isSerializedByValue; the seeded entries
     * start as false.
     */
    private static Hashtable serializedByValueCache = new Hashtable();

    /**
     * Prefix of .NET system type names as they arrive on the wire.
     */
    public static final String SYSTEM_PREFIX = "System.";
    /**
     * Java package holding local counterparts of System types; removing "com.dorrotor.janet." from
     * a name with this prefix gives the wire System name.
     */
    public static final String JANET_SYSTEM_PREFIX = "com.dorrotor.janet.System.";

    static {
        // SOAP TYPES
        xmlTypeMap.put("ur-typehttp://www.w3.org/1999/XMLSchema", Object.class);
        // Keys are the local type name concatenated directly with its namespace URI, with no
        // separator, the same form resolveTypeByUri builds from its two arguments; unsigned schema
        // types map to the signed Java type of the same width.
        xmlTypeMap.put("stringhttp://www.w3.org/1999/XMLSchema", String.class);
        xmlTypeMap.put("stringhttp://schemas.xmlsoap.org/soap/encoding/", String.class);
        xmlTypeMap.put("durationhttp://www.w3.org/1999/XMLSchema", com.dorrotor.janet.System.TimeSpan.class);
        xmlTypeMap.put("durationhttp://schemas.xmlsoap.org/soap/encoding/", com.dorrotor.janet.System.TimeSpan.class);
        xmlTypeMap.put("inthttp://www.w3.org/1999/XMLSchema", int.class);
        xmlTypeMap.put("unsignedInthttp://www.w3.org/1999/XMLSchema", int.class);
        xmlTypeMap.put("Base64http://schemas.xmlsoap.org/soap/encoding/", byte[].class);
        xmlTypeMap.put("base64http://schemas.xmlsoap.org/soap/encoding/", byte[].class);
        xmlTypeMap.put("shorthttp://www.w3.org/1999/XMLSchema", short.class);
        xmlTypeMap.put("unsignedShorthttp://www.w3.org/1999/XMLSchema", short.class);
        xmlTypeMap.put("longhttp://www.w3.org/1999/XMLSchema", long.class);
        xmlTypeMap.put("unsignedLonghttp://www.w3.org/1999/XMLSchema", long.class);
        xmlTypeMap.put("doublehttp://www.w3.org/1999/XMLSchema", double.class);
        xmlTypeMap.put("floathttp://www.w3.org/1999/XMLSchema", float.class);
        xmlTypeMap.put("booleanhttp://www.w3.org/1999/XMLSchema", boolean.class);
        xmlTypeMap.put("unsignedBytehttp://www.w3.org/1999/XMLSchema", byte.class);
        xmlTypeMap.put("bytehttp://www.w3.org/1999/XMLSchema", byte.class);
        xmlTypeMap.put("Charhttp://schemas.microsoft.com/clr/ns/System", char.class);

        // XSD TYPES
        xmlTypeMap.put("ur-typehttp://www.w3.org/2001/XMLSchema", Object.class);
        xmlTypeMap.put("anyTypehttp://www.w3.org/2001/XMLSchema", Object.class);
        xmlTypeMap.put("stringhttp://www.w3.org/2001/XMLSchema", String.class);
        xmlTypeMap.put("durationhttp://www.w3.org/2001/XMLSchema", com.dorrotor.janet.System.TimeSpan.class);
        xmlTypeMap.put("inthttp://www.w3.org/2001/XMLSchema", int.class);
        xmlTypeMap.put("unsignedInthttp://www.w3.org/2001/XMLSchema", int.class);
        xmlTypeMap.put("shorthttp://www.w3.org/2001/XMLSchema", short.class);
        xmlTypeMap.put("unsignedShorthttp://www.w3.org/2001/XMLSchema", short.class);
        xmlTypeMap.put("longhttp://www.w3.org/2001/XMLSchema", long.class);
        xmlTypeMap.put("unsignedLonghttp://www.w3.org/2001/XMLSchema", long.class);
        xmlTypeMap.put("doublehttp://www.w3.org/2001/XMLSchema", double.class);
        xmlTypeMap.put("floathttp://www.w3.org/2001/XMLSchema", float.class);
        xmlTypeMap.put("booleanhttp://www.w3.org/2001/XMLSchema", boolean.class);
        xmlTypeMap.put("unsignedBytehttp://www.w3.org/2001/XMLSchema", byte.class);
        xmlTypeMap.put("bytehttp://www.w3.org/2001/XMLSchema", byte.class);

        // EXTRA XML TYPES
        xmlTypeMap.put("Int32http://schemas.microsoft.com/clr/ns/System", int.class);
        xmlTypeMap.put("Int16http://schemas.microsoft.com/clr/ns/System", short.class);
        xmlTypeMap.put("Int64http://schemas.microsoft.com/clr/ns/System", long.class);
        xmlTypeMap.put("Doublehttp://schemas.microsoft.com/clr/ns/System", double.class);
        xmlTypeMap.put("Singlehttp://schemas.microsoft.com/clr/ns/System", float.class);
        xmlTypeMap.put("Booleanhttp://schemas.microsoft.com/clr/ns/System", boolean.class);
        xmlTypeMap.put("Bytehttp://schemas.microsoft.com/clr/ns/System", byte.class);
        xmlTypeMap.put("Stringhttp://schemas.microsoft.com/clr/ns/System", String.class);

        // .NET TYPE NAMES
        xmlTypeMap.put("System.String", String.class);
        xmlTypeMap.put("System.Object", Object.class);
        xmlTypeMap.put("System.TimeSpan", com.dorrotor.janet.System.TimeSpan.class);
        xmlTypeMap.put("System.Char", char.class);
        xmlTypeMap.put("System.Int32", int.class);
        xmlTypeMap.put("System.Int16", short.class);
        xmlTypeMap.put("System.Int64", long.class);
        xmlTypeMap.put("System.Double", double.class);
        xmlTypeMap.put("System.Single", float.class);
        xmlTypeMap.put("System.Boolean", boolean.class);
        xmlTypeMap.put("System.Byte", byte.class);
        xmlTypeMap.put("System.Collections.IList", java.util.Collection.class);
        xmlTypeMap.put("System.Collections.IDictionary", java.util.Map.class);
        xmlTypeMap.put("System.Decimal", java.math.BigDecimal.class);
        xmlTypeMap.put("System.DateTime", java.util.Date.class);

        primitiveSignatures.put("int","I");
        primitiveSignatures.put("boolean", "Z");
        primitiveSignatures.put("long","J");
        primitiveSignatures.put("short","S");
        primitiveSignatures.put("byte","B");
        primitiveSignatures.put("double","D");
        primitiveSignatures.put("float","F");
        primitiveSignatures.put("char","C");

        simpleTypeNames.put("int","");
        simpleTypeNames.put("boolean","");
        simpleTypeNames.put("long","");
        simpleTypeNames.put("short","");
        simpleTypeNames.put("byte","");
        simpleTypeNames.put("double","");
        simpleTypeNames.put("float","");
        simpleTypeNames.put("char","");
        simpleTypeNames.put("java.lang.Integer","");
        simpleTypeNames.put("java.lang.Boolean","");
        simpleTypeNames.put("java.lang.Long","");
        simpleTypeNames.put("java.lang.Short","");
        simpleTypeNames.put("java.lang.Byte","");
        simpleTypeNames.put("java.lang.Double","");
        simpleTypeNames.put("java.lang.Float","");
        simpleTypeNames.put("java.lang.Character","");
        simpleTypeNames.put("java.lang.String","");

        netTypeNames.put("java.lang.Object","System.Object");
        netTypeNames.put("java.lang.Boolean","System.Boolean");
        netTypeNames.put("java.lang.Integer","System.Int32");
        netTypeNames.put("java.lang.Short","System.Int16");
        netTypeNames.put("java.lang.Long","System.Int64");
        netTypeNames.put("java.lang.Character","System.Char");
        netTypeNames.put("java.lang.Byte","System.Byte");
        netTypeNames.put("java.lang.String","System.String");
        netTypeNames.put("java.lang.Float","System.Single");
        netTypeNames.put("java.lang.Double","System.Double");
        netTypeNames.put("boolean","System.Boolean");
        netTypeNames.put("int","System.Int32");
        netTypeNames.put("short","System.Int16");
        netTypeNames.put("long","System.Int64");
        netTypeNames.put("char","System.Char");
        netTypeNames.put("byte","System.Byte");
        netTypeNames.put("float","System.Single");
        netTypeNames.put("double","System.Double");
        netTypeNames.put("Z","System.Boolean");
        netTypeNames.put("I","System.Int32");
        netTypeNames.put("S","System.Int16");
        netTypeNames.put("J","System.Int64");
        netTypeNames.put("C","System.Char");
        netTypeNames.put("B","System.Byte");
        netTypeNames.put("F","System.Single");
        netTypeNames.put("D","System.Double");
        netTypeNames.put("java.util.Date", "System.DateTime");
        netTypeNames.put("java.math.BigDecimal", "System.Decimal");
        netTypeNames.put("java.util.ArrayList", "System.Collections.ArrayList");
        netTypeNames.put("java.util.Hashtable", "System.Collections.Hashtable");
        netTypeNames.put("java.util.Properties", "System.Collections.Hashtable");

        // The same number is stored under the wrapper name, the primitive name and the descriptor
        // letter, so Integer, int and "I" all give 3 from getTypeFlags.
        typeFlagsCache.put("java.lang.Boolean", new Integer(7));
        typeFlagsCache.put("java.lang.Integer", new Integer(3));
        typeFlagsCache.put("java.lang.Short", new Integer(2));
        typeFlagsCache.put("java.lang.Long", new Integer(4));
        typeFlagsCache.put("java.lang.Character", new Integer(8));
        typeFlagsCache.put("java.lang.Byte", new Integer(1));
        typeFlagsCache.put("java.lang.String", new Integer(9));
        typeFlagsCache.put("java.lang.Float", new Integer(5));
        typeFlagsCache.put("java.lang.Double", new Integer(6));
        typeFlagsCache.put("boolean", new Integer(7));
        typeFlagsCache.put("int", new Integer(3));
        typeFlagsCache.put("short", new Integer(2));
        typeFlagsCache.put("long", new Integer(4));
        typeFlagsCache.put("char", new Integer(8));
        typeFlagsCache.put("byte", new Integer(1));
        typeFlagsCache.put("float", new Integer(5));
        typeFlagsCache.put("double", new Integer(6));
        typeFlagsCache.put("Z", new Integer(7));
        typeFlagsCache.put("I", new Integer(3));
        typeFlagsCache.put("S", new Integer(2));
        typeFlagsCache.put("J", new Integer(4));
        typeFlagsCache.put("C", new Integer(8));
        typeFlagsCache.put("B", new Integer(1));
        typeFlagsCache.put("F", new Integer(5));
        typeFlagsCache.put("D", new Integer(6));

        // These classes start as not serialized by value; a server config entry still overrides
        // them, because isSerializedByValue consults config before this cache.
        serializedByValueCache.put("weblogic.jms.client.JMSConnection",new Boolean(false));
        serializedByValueCache.put("weblogic.jms.common.TextMessageImpl", new Boolean(false));
        serializedByValueCache.put("com.ibm.ejs.jms.JMSQueueConnectionFactoryHandle", new Boolean(false));
        serializedByValueCache.put("com.ibm.ejs.jms.JMSQueueConnectionHandle", new Boolean(false));
        serializedByValueCache.put("com.ibm.ejs.jms.JMSQueueSessionHandle", new Boolean(false));
        serializedByValueCache.put("com.ibm.mq.jms.MQQueue", new Boolean(false));
        serializedByValueCache.put("com.ibm.ejs.jms.JMSQueueSenderHandle", new Boolean(false));
        serializedByValueCache.put("com.ibm.jms.JMSObjectMessage", new Boolean(false));
        serializedByValueCache.put("javax.ejb.EJBHome", new Boolean(false));
        serializedByValueCache.put("javax.ejb.EJBObject", new Boolean(false));
    }

    /**
     * True for names under either the wire System prefix or the local janet.System package; a null
     * name throws NullPointerException.
     */
    public static boolean isSystemType(String typeName) {
        return typeName.startsWith(JANET_SYSTEM_PREFIX) || typeName.startsWith(SYSTEM_PREFIX);
    }

    /**
     * Builds the XML namespace URI for a class from its package part. Example: "a.b.Foo" in
     * assembly "MyAsm" gives the assembly-namespace prefix plus "a.b/MyAsm", and
     * "com.dorrotor.janet.System.Collections.ArrayList" gives the system-namespace prefix plus
     * "System.Collections". A name without a dot yields an empty namespace.
     */
    public static String buildClrNamespace(String assemblyName, String clsName) {
        String ns = "";
        int pos = clsName.lastIndexOf('.');
        if (pos>=0) {
            ns = clsName.substring(0, pos);
        }
        // Wire System names keep their namespace as is; this test must come before isSystemType,
        // which also accepts them.
        if (clsName.startsWith(SYSTEM_PREFIX)) {
            return "http://schemas.microsoft.com/clr/ns/" +ns;
        }
        else if (isSystemType(clsName)) {
            // Local System classes drop the janet package part so the URI names the same namespace
            // the wire uses.
            return "http://schemas.microsoft.com/clr/ns/" +ns.substring("com.dorrotor.janet.".length());
        }
        else {
            return "http://schemas.microsoft.com/clr/nsassem/"+ns+"/"+assemblyName;
        }
    }

    /**
     * Resolves the type named in the holder's m_data. It tries the exact string in xmlTypeMap,
     * then the name with any bracket suffix removed. Next it calls Class.forName, under the janet
     * package for System names or as given, and finally tries the bare name. A trailing spec
     * becomes an array class. Example: "System.Int32[]" strips to "System.Int32", maps to int and
     * becomes int[].
     */
    public static Class resolveClass(UnitySerializationHolder typeHolder) throws RemoteException {
        String key = typeHolder.m_data;
        Class cls = (Class)xmlTypeMap.get(key);
        if (cls == null) {
            String arraySpec = null;
            int pos = key.indexOf('[');
            if (pos >= 0) {
                arraySpec = key.substring(pos);
                key = key.substring(0, pos);
                cls = (Class)xmlTypeMap.get(key);
            }
            if (cls == null) {
                try {
                    // The System test reads the unstripped m_data, but the loaded name uses the
                    // stripped key, so "System.Collections.Hashtable[]" loads
                    // com.dorrotor.janet.System.Collections.Hashtable before the array step.
                    String name = typeHolder.m_data;
                    if (name.startsWith("System.")) {
                        name = "com.dorrotor.janet."+key;
                    }
                    else {
                        name = key;
                    }
                    cls = Class.forName(name);
                } catch (ClassNotFoundException e1) {
                    // If the first load fails, the stripped key is tried as it stands before the
                    // call fails with a RemoteException naming it.
                    try {
                        cls = Class.forName(key);
                    } catch (ClassNotFoundException e) {
                        throw new RemoteException("no such class found: "+key);
                    }
                }
            }
            if (arraySpec != null) {
                cls = toArrayClass(cls, arraySpec);
            }
            // Caching under the full m_data, array spec included, makes the next call with the
            // same string return at the first lookup.
            xmlTypeMap.put(typeHolder.m_data, cls);
        }
        return cls;
    }

    /**
     * Each element must be a UnitySerializationHolder or a ClassCastException is thrown; output
     * order matches input, and the first unresolvable type aborts with RemoteException.
     */
    public static Class[] resolveClasses(Type[] types) throws RemoteException {
        Class[] retVal = new Class[types.length];
        for (int i=0; i<retVal.length; i++) {
            retVal[i] = resolveClass((UnitySerializationHolder)types[i]);
        }
        return retVal;
    }

    /**
     * Converts decoded call arguments in place so each fits paramTypes[i]; paramTypes must be at
     * least as long as args. Nulls are left alone and strings are parsed by parseValue. List and
     * dictionary wrappers go through their converters, element-wise for array parameters. Any
     * other value headed for an array parameter is retyped by convertArray, and values of other
     * kinds pass unchanged.
     */
    public static void convertArguments(Class[] paramTypes, Object[] args) {
        for (int i=0; i<args.length; i++) {
            if (args[i] != null) {
                if (args[i] instanceof String) {
                    // A String parameter keeps the string; for other types that are not primitives
                    // or wrappers parseValue hands the string back unchanged.
                    if (!paramTypes[i].equals(String.class))
                        args[i] = parseValue(paramTypes[i], (String)args[i]);
                }
                else if (args[i] instanceof ArrayList) {
                    // For an array parameter the wrapper's elements are copied into a new array of
                    // the parameter's component type.
                    if (paramTypes[i].isArray())
                        args[i] = convertArray(paramTypes[i].getComponentType(), ((ArrayList)args[i]).toArray());
                    else
                        args[i] = convertList(paramTypes[i], (ArrayList)args[i]);
                }
                else if (args[i] instanceof com.dorrotor.janet.System.Collections.Hashtable) {
                    if (paramTypes[i].isArray())
                        args[i] = convertHashtableArray(paramTypes[i], args[i]);
                    else
                        args[i] = convertDictionary(paramTypes[i], (com.dorrotor.janet.System.Collections.Hashtable)args[i]);
                }
                else if (paramTypes[i].isArray()) {
                    // Covers arrays decoded with a different element type, e.g. an Object[] of
                    // Integers passed to an int[] parameter.
                    args[i] = convertArray(paramTypes[i].getComponentType(), args[i]);
                }
            }
        }
    }

    /**
     * Returns value itself when its component type already equals componentType. Otherwise it
     * copies into a new array through Array.get and Array.set, which unbox and widen as reflection
     * allows and throw IllegalArgumentException on an incompatible or null primitive element.
     * Example: Object[]{1, 2} with int gives int[]{1, 2}. value must be an array.
     */
    static Object convertArray(Class componentType, Object value) {
        java.lang.Object o = null;
        if (!componentType.equals(value.getClass().getComponentType())) {
            int len = java.lang.reflect.Array.getLength(value);
            java.lang.Object array = java.lang.reflect.Array.newInstance(componentType, len);
            for (int i=0; i<len; i++) {
                java.lang.reflect.Array.set(array, i, java.lang.reflect.Array.get(value, i));
            }
            o = array;
        }
        else {
            o = value;
        }

        return o;
    }

    /**
     * Builds an array typed by paramType's component type, or Object when paramType is not an
     * array, converting each element with convertList; every element of value must be a janet
     * ArrayList or a ClassCastException follows.
     */
    static Object toObjectArray(Class paramType, Object value) {
        Class cls = Object.class;
        if (paramType.isArray()) {
            cls = paramType.getComponentType();
        }
        Object[] retVal = (Object[])java.lang.reflect.Array.newInstance(cls , java.lang.reflect.Array.getLength(value));
        for (int i=0; i<java.lang.reflect.Array.getLength(value); i++) {
            Object val = java.lang.reflect.Array.get(value, i);
            retVal[i] = convertList(cls, (ArrayList)val);
        }
        return retVal;
    }

    /**
     * Chooses a container for a decoded list by the exact parameter type: the wrapper itself, or a
     * copy made with the java.util.ArrayList, LinkedList or Vector copy constructor. Interfaces
     * other than List, Collection and IList, arrays and primitives give null, so the caller
     * receives null for such parameters.
     */
    static Object convertList(Class paramType, ArrayList list) {
        if (paramType.equals(ArrayList.class))
            return list;
        if (paramType.equals(java.util.List.class) || paramType.equals(java.util.Collection.class))
            return new java.util.ArrayList(list);
        else if (paramType.isInterface() || paramType.isArray() || paramType.isPrimitive()){
            if (paramType.equals(com.dorrotor.janet.System.Collections.IList.class)) {
                return list;
            }
            else {
                return null;
            }
        }
        else if (paramType.equals(java.util.ArrayList.class))
            return new java.util.ArrayList(list);
        else if (paramType.equals(LinkedList.class))
            return new LinkedList(list);
        // Any other non-interface class, including subclasses of the ones tested above, receives a
        // Vector whatever paramType is.
        return new Vector(list);
    }

    /**
     * Dictionary counterpart of toObjectArray: value must be an array whose elements are janet
     * Hashtables, each converted by convertDictionary to the component type.
     */
    static Object convertHashtableArray(Class paramType, Object value) {
        Class cls = Object.class;
        if (paramType.isArray()) {
            cls = paramType.getComponentType();
        }
        Object[] retVal = (Object[])java.lang.reflect.Array.newInstance(cls , java.lang.reflect.Array.getLength(value));
        for (int i=0; i<java.lang.reflect.Array.getLength(value); i++) {
            Object val = java.lang.reflect.Array.get(value, i);
            retVal[i] = convertDictionary(cls, (com.dorrotor.janet.System.Collections.Hashtable)val);
        }
        return retVal;
    }

    /**
     * Dictionary counterpart of convertList. The wrapper is returned for its own class and for
     * IDictionary. HashMap, Properties and TreeMap get their matching coercion, and Map and
     * unlisted concrete classes get coerceToJavaHashtable. Other interfaces, arrays and primitives
     * give null.
     */
    static Object convertDictionary(Class paramType, com.dorrotor.janet.System.Collections.Hashtable val) {
        if (paramType.equals(com.dorrotor.janet.System.Collections.Hashtable.class))
            return val;
        if (paramType.equals(java.util.Map.class))
            return val.coerceToJavaHashtable(val);
        else if (paramType.isInterface() || paramType.isArray() || paramType.isPrimitive()){
            if (paramType.equals(com.dorrotor.janet.System.Collections.IDictionary.class)) {
                return val;
            }
            else {
                return null;
            }
        }
        else if (paramType.equals(java.util.HashMap.class))
            return val.coerceToJavaHashMap(val);
        else if (paramType.equals(java.util.Properties.class))
            return val.coerceToJavaProperties(val);
        else if (paramType.equals(java.util.TreeMap.class))
            return val.coerceToJavaTreemap(val);
        return val.coerceToJavaHashtable(val);
    }

    /**
     * Parses wire text into the boxed value for a primitive or wrapper parameter type through the
     * wrapper constructors, so malformed numbers throw NumberFormatException. A character takes
     * only the first char, and an empty string throws StringIndexOutOfBoundsException. A boolean
     * is true only for "true" in any case. Any other type gets the string back unchanged.
     */
    public static Object parseValue(Class paramType, String value) {
        if (paramType.equals(Integer.class) || paramType.equals(int.class))
            return new Integer(value);
        else if (paramType.equals(Float.class) || paramType.equals(float.class))
            return new Float(value);
        else if (paramType.equals(Double.class) || paramType.equals(double.class))
            return new Double(value);
        else if (paramType.equals(Byte.class) || paramType.equals(byte.class))
            return new java.lang.Byte(value);
        else if (paramType.equals(Long.class) || paramType.equals(long.class))
            return new java.lang.Long(value);
        else if (paramType.equals(Short.class) || paramType.equals(short.class))
            return new java.lang.Short(value);
        else if (paramType.equals(Character.class) || paramType.equals(char.class))
            return new java.lang.Character(value.charAt(0));
        else if (paramType.equals(Boolean.class) || paramType.equals(boolean.class))
            return new Boolean(value);
        else
            return value;
    }

    /**
     * Returns the text before the first comma, e.g. "a.b.Foo" from "a.b.Foo, MyAsm,
     * Culture=neutral"; a name without a comma throws RemoteException.
     */
    public static String getClassName(String remoteTypeName) throws RemoteException {
        int index = remoteTypeName.indexOf(',');
        if (index >= 0) {
            return remoteTypeName.substring(0,index);
        }
        else
            throw new RemoteException("Could not find Class Name in Type Name: "+remoteTypeName);
    }

    /**
     * "com.dorrotor.janet.System.Int32" becomes "System.Int32"; any other name comes back
     * unchanged.
     */
    public static String stripSystemPrefix(String clsName) throws RemoteException {
        if (clsName.startsWith("com.dorrotor.janet.System."))
            return clsName.substring("com.dorrotor.janet.".length()) ;
        else
            return clsName;
    }

    /**
     * Returns the text between the first and second commas, starting two characters after the
     * first comma, so exactly one space is assumed: "a.b.Foo, MyAsm, Culture=neutral" gives
     * "MyAsm". Fewer than two commas throws RemoteException.
     */
    public static String getAssemblyName(String remoteTypeName) throws RemoteException {
        int index = remoteTypeName.indexOf(',');
        int index1 = remoteTypeName.indexOf(',',index+1);
        if (index >= 0 && index1 >= 0) {
            return remoteTypeName.substring(index+2,index1);
        }
        else
            throw new RemoteException("Could not find Assembly Name in Type Name: "+remoteTypeName);
    }

    /**
     * The uri argument holds a namespace name. System names get the system-namespace URI prefix
     * directly; others get the assembly-namespace prefix followed by "namespace/assemblyName".
     */
    public static String buildNamespaceUri(String assemblyName, String uri) {
        if (isSystemType(uri))
            return "http://schemas.microsoft.com/clr/ns/"+uri;
        else
            return "http://schemas.microsoft.com/clr/nsassem/"+uri+"/"+assemblyName;
    }

    /**
     * Lists the .NET names of cls's superclasses, nearest first, stopping before RemoteProxy or
     * Object. Each name is qualified with the assembly part of assemblyQualifiedName. The array is
     * cached per Class, so a later call with a different second argument still gets the first
     * result.
     */
    public static String[] getSuperclassNames(Class cls, String assemblyQualifiedName) throws RemoteException {
        String[] retValues = (String[])superclassNamesCache.get(cls);
        if (retValues == null) {
            Vector retVec = new Vector();
            Class sup = cls.getSuperclass();
            while (sup != null && !sup.equals(com.dorrotor.janet.RemoteProxy.class)
                   && !sup.equals(Object.class))
            {
                retVec.add(getDotNetTypeName(sup, getAssemblyPart(assemblyQualifiedName)));
                sup = sup.getSuperclass();
            }
            retValues = (String[])retVec.toArray(new String[]{});
            superclassNamesCache.put(cls, retValues);
        }
        return retValues;
    }

    /**
     * Same walk as getSuperclassNames but returns the classes themselves, uncached; an interface,
     * a primitive or a direct Object subclass gives an empty array.
     */
    public static Class[] getSuperclasses(Class cls) throws RemoteException {
        Vector retVec = new Vector(); // in order
        Class sup = cls.getSuperclass();
        while (sup != null && !sup.equals(com.dorrotor.janet.RemoteProxy.class)
               && !sup.equals(Object.class))
        {
            retVec.add(sup);
            sup = sup.getSuperclass();
        }
        return (Class[])retVec.toArray(new Class[]{});
    }

    /**
     * Returns everything after the first ", ", e.g. "MyAsm, Culture=neutral" from "a.b.Foo, MyAsm,
     * Culture=neutral". Null input gives null, which makes getDotNetTypeName take its
     * getSimpleName path.
     */
    public static String getAssemblyPart(String assemblyQualifiedName) {
        if (assemblyQualifiedName != null)
            return assemblyQualifiedName.substring(assemblyQualifiedName.indexOf(",")+2, assemblyQualifiedName.length());
        else
            return null;
    }

    /**
     * Collects the .NET names of every interface of cls and of its superclasses, including
     * inherited super-interfaces and excluding JanetProxy. Each name appears once, in first-seen
     * order, and the array is cached per Class.
     */
    public static String[] getInterfaceNames(Class cls, String assemblyQualifiedName) throws RemoteException {
        String[] retList = (String[])interfaceNamesCache.get(cls);
        if (retList == null) {
            Class[] classes = cls.getInterfaces();
            Vector retVec = new Vector();
            collectInterfaces(cls, retVec, assemblyQualifiedName);
            Class[] superclasses = getSuperclasses(cls);
            for (int i=0; i<superclasses.length; i++) {
                Class[] classes1 = superclasses[i].getInterfaces();
                for (int j=0; j<classes1.length; j++) {
                    collectInterfaces(superclasses[i], retVec, assemblyQualifiedName);
                }
            }
            retList = (String[])retVec.toArray(new String[]{});
            interfaceNamesCache.put(cls, retList);
        }
        return retList;
    }

    /**
     * Depth-first: an interface's super-interfaces are added right after it. Recursion stops at a
     * name already present, so shared parents never repeat. JanetProxy is skipped together with
     * its super-interfaces.
     */
    private static void collectInterfaces(Class cls, Vector retVec, String assemblyQualifiedName)
            throws RemoteException {
        Class[] interfaces = cls.getInterfaces();
        for (int i=0; i<interfaces.length; i++) {
            if (!interfaces[i].equals(com.dorrotor.janet.JanetProxy.class)) {
                String assemblyName = getAssemblyPart(assemblyQualifiedName);
                String name = getDotNetTypeName(interfaces[i], assemblyName);
                if (!retVec.contains(name))  {
                    retVec.add(name);
                    collectInterfaces(interfaces[i], retVec, assemblyQualifiedName);
                }
            }
        }
    }

    /**
     * JanetProxy implementations carry their assembly name in a public static field
     * __janetAssemblyName; any reflection or cast failure becomes a RemoteException. Other classes
     * are looked up through Janet.getAssembly by class name.
     */
    public static String getProxyAssemblyName(Class cls) throws RemoteException {
        Class jproxyClazz = com.dorrotor.janet.JanetProxy.class;
        if (jproxyClazz.isAssignableFrom(cls)) {
            try {
                Field fld = cls.getField("__janetAssemblyName");
                return (String)fld.get(null);
            } catch (Exception e) {
                throw new RemoteException("Error accessing assembly name in proxy :"+e.toString());
            }
        }
        else {
            return Janet.getAssembly(cls.getName());
        }
    }

    /**
     * Converts a Java class name, possibly a JVM array name, into a .NET type name. Example:
     * "[[Ljava.lang.String;" gives dims 2 and element "System.String", written "System.String[,]"
     * when assemblyQualified and "System.String[][]" otherwise. "[I" gives "System.Int32[]". Names
     * absent from netTypeNames pass through, with the janet package part dropped from System
     * classes.
     */
    public static String applyArraySpec(String typeName, boolean assemblyQualified, boolean withArraySpec) {
        String elName = "";
        int openPos = typeName.indexOf('[');
        int lastOpenPos = typeName.lastIndexOf('[');
        int dims = 0;
        if (openPos > -1) {
            // JVM array names put all their brackets first, so the distance from the first to the
            // last '[' plus one is the rank.
            dims = lastOpenPos - openPos + 1;

            // Object array names hold their element name between 'L' and ';'; primitive array
            // names have no 'L', so the letter after the last '[' is taken.
            int startPos = typeName.indexOf('L');
            if (startPos == -1)
                startPos = lastOpenPos;
            int endPos = typeName.indexOf(';');
            if (endPos == -1)
                endPos = typeName.length();
            elName = typeName.substring(startPos+1,endPos);
        }
        else {
            elName = typeName;
        }
        String retVal = (String)netTypeNames.get(elName);
        if (retVal == null) {
            retVal = elName;
            if (retVal.startsWith("com.dorrotor.janet.System")) {
                retVal = elName.substring("com.dorrotor.janet.".length());
            }
        }
        // With withArraySpec false only the element name is returned and the rank is dropped.
        if (withArraySpec) {
            if (assemblyQualified) {
                retVal = retVal+"[";
                for (int i=0; i<dims-1; i++) {
                    retVal = retVal+",";
                }
                retVal = retVal+"]";
            }
            else {
                for (int i=0; i<dims; i++) {
                    retVal = retVal+"[]";
                }
            }
        }
        return retVal;
    }

    /**
     * Returns the seeded value for primitives, wrappers, descriptor letters and String. Any other
     * class gets 0x200 when its name contains '[', combined with 0xA or 0xB as
     * isSerializedByValue(cls) decides. That sum is cached under the class name, so later calls
     * return it directly. Example: "[Ljava.lang.Object;" is not seeded and yields 0x20A or 0x20B.
     */
    public static int getTypeFlags(Class cls) {
        String clsName = cls.getName();
        Integer flags = (Integer)typeFlagsCache.get(clsName);
        if (flags == null) {
            int val = 0;
            int pos = clsName.indexOf('[');
            if (pos != -1)
                val |= 0x200;
            flags = (Integer)typeFlagsCache.get(clsName);
            if (flags == null) {
                if (isSerializedByValue(cls))
                    val |= 0xA;
                else
                    val |= 0xB;
            }
            else
                val |= flags.intValue();
            typeFlagsCache.put(clsName, new Integer(val));
            return val;
        }
        else
            return flags.intValue();
    }

    /**
     * System names give "mscorlib" without loading a class; any other name must be loadable, and
     * its result comes from getProxyAssemblyName.
     */
    public static String resolveAssemblyName(String name) throws RemoteException {
        try
        {
            if (isSystemType(name))
                return "mscorlib";
            else
                return getProxyAssemblyName(Class.forName(name));
        } catch(ClassNotFoundException e){
            throw new RemoteException("Class not found "+name);
        }
    }

    /**
     * System-namespace URIs give "mscorlib"; others return the text after the last comma, or an
     * empty string when there is none.
     */
    public static String getAssemblyNameFromUri(String uri) throws RemoteException {
        if (uri.startsWith("http://schemas.microsoft.com/clr/ns/")) // system assembly
            return "mscorlib";
        else {
            int index = uri.lastIndexOf(',');
            if (index >= 0) {
                return uri.substring(index+1);
            }
            else
                return "";
        }
    }

    /**
     * Returns the namespace part of a URI: after the system-namespace prefix to the end, or for
     * other URIs from the end of the assembly-namespace prefix to the last '/'. Example: assembly
     * prefix plus "a.b/MyAsm" gives "a.b".
     */
    public static String getAssemblyFromNamespaceUri(String uri) throws RemoteException {
        if (uri.startsWith("http://schemas.microsoft.com/clr/ns/")) {
            return uri.substring("http://schemas.microsoft.com/clr/ns/".length());
        } else {
            int index = uri.lastIndexOf('/');
            if (index >= 0) {
                return uri.substring("http://schemas.microsoft.com/clr/nsassem/".length(), index);
            } else
                return "";
        }
    }

    /**
     * Wraps each type name in a new UnitySerializationHolder whose m_data is the name and whose
     * m_assemName comes from buildAssemblyQualifiedName. This is the reverse of resolveClasses. A
     * null array gives null, and an unloadable non-System name throws RemoteException.
     */
    public static Type[] toTypeHolders(String[] genericArgs) throws RemoteException {
        if (genericArgs == null)
            return null;
        Type[] types = new Type[genericArgs.length];
        for (int i=0; i<genericArgs.length; i++) {
            UnitySerializationHolder holder = new UnitySerializationHolder();
            holder.m_assemName = buildAssemblyQualifiedName(genericArgs[i], null);
            holder.m_unityType = 4;
            holder.m_data = genericArgs[i];
            types[i] = holder;
        }
        return types;
    }

    /*
     * Returns the full assembly name for the given type
     */
    public static String getAssemblyQualifiedName(Class cls, String netExtension) throws RemoteException {
        // System types get a fixed mscorlib string selected by the configured remoting version,
        // and any value not listed throws RemoteException. Other classes start from
        // getProxyAssemblyName. If that has no comma, it is either replaced wholesale by
        // netExtension or completed with the default version, culture and key suffix below, e.g.
        // "MyAsm" gains that suffix.
        String name = cls.getName();
        if (isSystemType(name)) {
            // CommonConfig.getConfig() is dereferenced directly here, so a configuration must be
            // loaded before any System type is named.
            switch (CommonConfig.getConfig().getRemotingVersion()) {
            case 10:
                return "mscorlib, Version=1.0.2411.0, Culture=neutral, PublicKeyToken=b77a5c561934e089";
            case 11:
                return "mscorlib, Version=1.0.5000.0, Culture=neutral, PublicKeyToken=b77a5c561934e089";
            case 20:
                return "mscorlib, Version=2.0.50727.42, Culture=neutral, PublicKeyToken=b77a5c561934e089";
            default:
                throw new RemoteException("Unknown .NET version encountered");
            }
        }
        else {
            StringBuffer buff = new StringBuffer();
            int pos = name.indexOf('[');
            if (pos >= 0) {
                String systemPack = name.substring(0,pos);
            }
            // An assembly name that already contains a comma counts as fully qualified and is
            // returned unchanged.
            buff.append(getProxyAssemblyName(cls));
            String systemPack = buff.toString();
            pos = systemPack.indexOf(',');
            if (pos < 0) {
                // netExtension replaces the whole assembly name rather than being appended to it.
                if (netExtension != null) {
                    buff.delete(0, buff.length());
                    buff.append(netExtension);
                }
                else {
                    buff.append(", Version=0.0.0.0, Culture=neutral, PublicKeyToken=null");
                }
            }
            return buff.toString();
        }
    }

    /**
     * Returns the full assembly name for the given class name
     */
    public static String buildAssemblyQualifiedName(String className, String netExtension) throws RemoteException {
        // Same rules as getAssemblyQualifiedName but starting from a class name. Any bracket
        // suffix is cut before Class.forName, so "a.b.Foo[]" resolves through a.b.Foo. An
        // unloadable name throws RemoteException.
        if (isSystemType(className)) {
            switch (CommonConfig.getConfig().getRemotingVersion()) {
            case 10:
                return "mscorlib, Version=1.0.2411.0, Culture=neutral, PublicKeyToken=b77a5c561934e089";
            case 11:
                return "mscorlib, Version=1.0.5000.0, Culture=neutral, PublicKeyToken=b77a5c561934e089";
            case 20:
                return "mscorlib, Version=2.0.50727.42, Culture=neutral, PublicKeyToken=b77a5c561934e089";
            default:
                throw new RemoteException("Unknown .NET version encountered");
            }
        }
        else {
            try
            {
                StringBuffer buff = new StringBuffer();
                int pos = className.indexOf('[');
                if (pos >= 0) {
                    className = className.substring(0,pos);
                }
                buff.append(getProxyAssemblyName(Class.forName(className)));
                String systemPack = buff.toString();
                pos = systemPack.indexOf(',');
                if (pos < 0) {
                    if (netExtension != null) {
                        buff.delete(0, buff.length());
                        buff.append(netExtension);
                    }
                    else {
                        buff.append(", Version=0.0.0.0, Culture=neutral, PublicKeyToken=null");
                    }
                }
                return buff.toString();
            }
            catch (ClassNotFoundException e) {
                throw new RemoteException("Class not found "+className);
            }
        }
    }

    /**
     * With assemblyQualifiedName set, it builds "TypeName, assembly", where arrays take the jagged
     * "[]" form and assemblyQualifiedName is passed to getAssemblyQualifiedName as its
     * netExtension. With null it delegates to getSimpleName, which builds the same shape from the
     * class name alone.
     */
    public static String getDotNetTypeName(Class cls, String assemblyQualifiedName) throws RemoteException {
        String name = cls.getName();

        if (assemblyQualifiedName != null) {
            String val = (String)assemblyQualifiedCache.get(name);
            if (val == null) {
                StringBuffer buff = new StringBuffer();
                buff.append(applyArraySpec(name, false, true));
                buff.append(", ");
                buff.append(getAssemblyQualifiedName(cls, assemblyQualifiedName));
                val = buff.toString();
                assemblyQualifiedCache.put(cls, val);
            }
            return val;
        }
        else {
            return getSimpleName(name);
        }
    }

    /*
     * Returns the .NET type name followed by the full assembly name
     * for the given Java class name
     */
    public static String getSimpleName(String javaName) throws RemoteException {
        // Cached by Java name, so the first result for a name is reused even if the remoting
        // version setting changes later. Example: "java.lang.String" gives "System.String, "
        // followed by the mscorlib string for the configured version.
        String val = (String)assemblyQualifiedCache.get(javaName);
        if (val == null) {
            StringBuffer buff = new StringBuffer();
            buff.append(applyArraySpec(javaName, false, true));
            buff.append(", ");
            buff.append(buildAssemblyQualifiedName(javaName, null));
            val = buff.toString();
            assemblyQualifiedCache.put(javaName, val);
        }
        return val;

    }

    /**
     * Handles three URI kinds: system namespaces return the rest of the URI, assembly namespaces
     * the part before the last '/', and assembly-only URIs an empty string. Anything else throws
     * RemoteException.
     */
    public static String getNamespaceName(String uri) throws RemoteException {
        if (uri.startsWith("http://schemas.microsoft.com/clr/ns/")) // system assembly
        {
            return uri.substring("http://schemas.microsoft.com/clr/ns/".length());
        }
        else if (uri.startsWith("http://schemas.microsoft.com/clr/nsassem/")) {
            int index = uri.lastIndexOf('/');
            return uri.substring("http://schemas.microsoft.com/clr/nsassem/".length(), index);
        }
        else if (uri.startsWith("http://schemas.microsoft.com/clr/assem/")) {
            return "";
        }
        else {
            throw new RemoteException("Unrecognised namespace "+uri);
        }
    }

    /**
     * "a.b.Foo" gives "Foo"; a name without a dot is returned whole.
     */
    public static String getShortClassName(String className) {
        int pos = className.lastIndexOf('.');
        return pos >= 0 ? className.substring(pos+1) : className;
    }

    /**
     * Decides whether o travels by value. A server config entry for the class name wins and also
     * overwrites the cache. Otherwise a cached answer is used, else a rule: non-Serializable
     * objects, names starting with "$" or ending in "_Stub" or "_WLStub", collections, maps,
     * enumerations and RemoteStub instances go by reference, other Serializable objects by value.
     * Config is consulted on every call, before the cache.
     */
    public static boolean isSerializedByValue(Object o) {
        boolean serializedByVal = true;
        String className = o.getClass().getName();
        ServerConfig config = null;
        CommonConfig globalConfig = CommonConfig.getConfig();
        if (globalConfig != null) {
            ServerConfigMap map = globalConfig.getServerConfigMap();
            if (map != null) {
                config = map.getServerConfig(className);
                if (config != null) {
                    // The config stores pass-by-reference, the inverse of the value returned here.
                    serializedByVal = !config.getPassByReference();
                    serializedByValueCache.put(className, new Boolean(serializedByVal));
                    return serializedByVal;
                }
            }
        }

        // check cache
        Boolean val = (Boolean)serializedByValueCache.get(className);
        if (val == null) {
            if (o instanceof Serializable) {
                if (className.startsWith("$")) {
                    serializedByVal = false;
                }
                else if (className.endsWith("_Stub")) {
                    serializedByVal = false;
                }
                else if (className.endsWith("_WLStub")) {
                    serializedByVal = false;
                }
                else if (o instanceof AbstractCollection) {
                    serializedByVal = false;
                }
                else if (o instanceof AbstractMap) {
                    serializedByVal = false;
                }
                else if (o instanceof Enumeration) {
                    serializedByVal = false;
                }
                else if (o instanceof RemoteStub) {
                    serializedByVal = false;
                }
                else
                    serializedByVal = true;
            }
            else
                serializedByVal = false;
            // The rule's answer is stored by class name, so later calls with a different instance
            // of the same class skip the checks.
            serializedByValueCache.put(className, new Boolean(serializedByVal));
            return serializedByVal;
        }
        else
            return val.booleanValue();
    }


    /**
     * Checks only the runtime class name, so boxed primitives and String match; o must not be
     * null.
     */
    public static boolean isSimpleObject(Object o) {
        return simpleTypeNames.containsKey(o.getClass().getName());
    }

    public static boolean isSimpleClass(Class cls) {
        return simpleTypeNames.containsKey(cls.getName());
    }

    /**
     * Looks at the low four bits and at bits 8 to 11. A low nibble of 0xA or 0xB gives false;
     * otherwise the result is true only when no bit of 0xF00 is set. Example: 3 from
     * typeFlagsCache gives true, 0x203 gives false.
     */
    public static boolean isPrimitiveFlag(int flag) {
        if ((flag & 0xF) == 0xB) {
            return false;
        }
        else if ((flag & 0xF) == 0xA)  {
            return false;
        }
        return (flag & 0xF00) == 0;
    }

    /**
     * Counts nesting from the runtime class, so new int[2][3] gives 2 and a non-array object gives
     * 0; o must not be null.
     */
    public static int getArrayRank(Object obj) {
        Class cls = obj.getClass();

        int dimensions = 0;

        while (cls.isArray()) {
            cls = cls.getComponentType();
            dimensions++;
        }

        return dimensions;
    }

    /**
     * Returns one length per level, following the first element at each level: an int[][] with two
     * rows of four gives [2, 4].
     */
    public static Integer[] getArrayDimensions(Object obj) throws RemoteException {
        Vector dims = new Vector();
        collectDimensions(obj, dims);
        return (Integer[])dims.toArray(new Integer[]{});
    }

    /**
     * Recursion stops at a null element, a non-array element or an empty array, so ragged arrays
     * report only the first-element path; a non-array obj adds nothing.
     */
    public static void collectDimensions(Object obj, Vector dims) {
        if (obj == null)
            return;
        if (obj.getClass().isArray()) {
            // an empty array still has its dimension, of length 0
            dims.addElement(new Integer(Array.getLength(obj)));
            if (Array.getLength(obj) != 0) {
                collectDimensions(Array.get(obj,0), dims);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Integer[] dim = getArrayDimensions(new int[][]
                                           { { 1,2,3,4 },
                { 1,2,3,4 } });

        String val = getAssemblyPart("com.java.v, mscorlib, Version=1.0.2411.0, Culture=neutral, PublicKeyToken=b77a5c561934e089");
        val = "com.shit.crap, "+val;

        System.out.println(dim.toString());
    }

    /**
     * Resolves a wire type from assemblyName, which holds the local type name possibly followed by
     * an array spec, and its namespace URI. The joined string is looked up first, then the name
     * without brackets. System namespaces then load com.dorrotor.janet.<ns>.<name>, and assembly
     * namespaces load <ns>.<name> from the part before '/'. An empty URI tries the bare name and
     * then the janet-prefixed one. Example: "Hashtable" in "System.Collections" loads the janet
     * Hashtable wrapper.
     */
    public static Class resolveTypeByUri(String assemblyName, String uri) throws RemoteException {
        Class cls = (Class)xmlTypeMap.get(assemblyName+uri);
        if (cls == null) {
            String key = assemblyName;
            String arraySpec = null;
            int pos = assemblyName.indexOf('[');
            if (pos >= 0) {
                arraySpec = assemblyName.substring(pos);
                assemblyName = assemblyName.substring(0, pos);
                cls = (Class)xmlTypeMap.get(assemblyName+uri);
            }
            if (cls == null) {
                if (uri.startsWith("http://schemas.microsoft.com/clr/ns/")) {
                    String ns = uri.substring("http://schemas.microsoft.com/clr/ns/".length());
                    try {
                        // MarshalByRefObject has no local counterpart and resolves to Object.
                        if (assemblyName.equals("MarshalByRefObject")) {
                            cls = Object.class;
                        }
                        else {
                            String name = "com.dorrotor.janet."+ns+"."+assemblyName;
                            cls = Class.forName(name);
                        }
                    } catch(ClassNotFoundException e) {
                        throw new RemoteException(e.toString());
                    }
                }
                else if (uri.startsWith("http://schemas.microsoft.com/clr/nsassem/")) {
                    // The part after the prefix is "namespace/assembly"; only the namespace is
                    // used to build the Java class name.
                    String ns = uri.substring("http://schemas.microsoft.com/clr/nsassem/".length());
                    pos = ns.indexOf('/');
                    if (pos >= 0) {
                        ns = ns.substring(0,pos);
                    }
                    try {
                        cls = Class.forName(ns+"."+assemblyName);
                    }
                    catch (ClassNotFoundException e) {
                        throw new RemoteException(e.toString());
                    }
                }
                else if (uri.equals("")){
                    try {
                        cls = Class.forName(assemblyName);
                    }
                    catch (ClassNotFoundException e1) {
                        try {
                            cls = Class.forName("com.dorrotor.janet."+assemblyName);
                        } catch (ClassNotFoundException e) {
                            throw new RemoteException(e.toString());
                        }
                    }
                }
                else {
                    // Any other URI form is rejected with a RemoteException naming both parts.
                    throw new RemoteException("Type not supported: "+uri+":"+assemblyName);
                }
            }
            if (arraySpec != null) {
                cls = toArrayClass(cls, arraySpec);
            }
            // Cached under the original name, array spec included, plus uri, which is exactly the
            // key the first lookup builds.
            xmlTypeMap.put(key+uri, cls);
        }
        return cls;
    }

    /**
     * Builds a JVM array class name and loads it. The element part is "Lname;" for objects or the
     * descriptor letter from primitiveSignatures for primitives, and one '[' is prepended per
     * dimension. Example: String with "[][]" gives "[[Ljava.lang.String;", and int with "[,]"
     * gives "[[I".
     */
    private static Class toArrayClass(Class compType, String spec) throws RemoteException {
        Class retVal;
        String str = null;
        if (!compType.isPrimitive()) {
            str = "L"+compType.getName()+";";
        }
        else {
            str = (String)primitiveSignatures.get(compType.getName());
        }
        int pos = spec.indexOf(',');
        if (pos >= 0)  {
            // rectangular spec such as [,]: one dimension per comma plus one
            while (pos>=0) {
                str = "["+str;
                spec = spec.substring(pos+1);
                pos = spec.indexOf(',');
            }
            str = "["+str;
        }
        else {
            // Jagged form: each '[' in the spec adds one dimension, so "[]" gives one and "[][]"
            // two.
            pos = spec.indexOf('[');
            while (pos >=0) {
                str = "["+str;
                spec = spec.substring(pos+1);
                pos = spec.indexOf('[');
            }
        }
        try {
            retVal = Class.forName(str);
        } catch (ClassNotFoundException e) {
            throw new RemoteException(e.toString());
        }
        return retVal;
    }

    /**
     * Loads className and returns the first public constructor whose parameter count equals
     * paramTypes.length and whose declared types each pass isAssignableTo against the given ones.
     * getConstructors gives no guaranteed order, and the method returns null when nothing matches.
     * getParameterTypes returns an empty array for a no-argument constructor, so a null paramTypes
     * matches nothing; pass an empty array instead.
     */
    public static Constructor findConstructor(String className, Class[] paramTypes) throws ClassNotFoundException {
        Class cls = Class.forName(className);
        Constructor[] constr = cls.getConstructors();
        Constructor retVal = null;
        if (constr != null) {
            for (int i=0; i<constr.length; i++) {
                Class[] types = constr[i].getParameterTypes();
                if (types == null && paramTypes == null)  {
                    return constr[i];
                }
                else if (types == null || paramTypes == null)
                    continue;
                int length = types.length;
                if (length == paramTypes.length) {
                    boolean hasMatch = true;
                    for (int j=0; j < types.length; j++) {
                        if (!isAssignableTo(types[j], paramTypes[j])) {
                            hasMatch = false;
                            break;
                        }
                    }
                    if (hasMatch)
                        return constr[i];
                }
            }
        }
        return retVal;
    }

    /**
     * Not the same as Class.isAssignableFrom. Equal classes match. Map against Hashtable, HashMap,
     * TreeMap or Properties matches in either direction, and so does Collection against Vector,
     * ArrayList or LinkedList. Beyond that only primitive and wrapper pairs and arrays of them
     * pass. Example: Object declared with String supplied gives false.
     */
    public static boolean isAssignableTo(Class source, Class target) {
        if (source.equals(target))
            return true;
        if (source.equals(java.util.Map.class)) {
            if (target.equals(Hashtable.class))
                return true;
            else if (target.equals(java.util.HashMap.class))
                return true;
            else if (target.equals(java.util.TreeMap.class))
                return true;
            else if (target.equals(java.util.Properties.class))
                return true;
        } else if (target.equals(java.util.Map.class)) {
            if (source.equals(Hashtable.class))
                return true;
            else if (source.equals(java.util.HashMap.class))
                return true;
            else if (source.equals(java.util.TreeMap.class))
                return true;
            else if (source.equals(java.util.Properties.class))
                return true;
        } else if (source.equals(java.util.Collection.class)) {
            if (target.equals(Vector.class))
                return true;
            else if (target.equals(java.util.ArrayList.class))
                return true;
            else if (target.equals(LinkedList.class))
                return true;
        } else if (target.equals(java.util.Collection.class)) {
            if (source.equals(Vector.class))
                return true;
            else if (source.equals(java.util.ArrayList.class))
                return true;
            else if (source.equals(LinkedList.class))
                return true;
        }

        return isPrimitiveAssignable(source, target);
    }

    /**
     * Accepts a primitive paired with its own wrapper in either order, e.g. int with Integer. It
     * also accepts arrays whose component types pass the same test, e.g. int[] with Integer[] or
     * int[][] with Integer[][]. Two primitives give false here even when identical; isAssignableTo
     * checks equality before calling this.
     */
    public static boolean isPrimitiveAssignable(Class source, Class target) {
        if (source == null || target == null)
            return false;
        if (source.isPrimitive() || target.isPrimitive()) {
            // only a primitive paired with its wrapper class matches
            if (!(source.isPrimitive() && target.isPrimitive())) {
                Class src, tgt;
                // src is the primitive side and tgt the wrapper side, whichever argument each came
                // in as.
                src = source.isPrimitive() ? source : target;
                tgt = (!source.isPrimitive()) ? source : target;
                if (tgt.equals(Integer.class)) {
                    if (src.equals(int.class))
                        return true;
                }
                else if (tgt.equals(Boolean.class)) {
                    if (src.equals(boolean.class))
                        return true;
                }
                else if (tgt.equals(Short.class)) {
                    if (src.equals(short.class))
                        return true;
                }
                else if (tgt.equals(Long.class)) {
                    if (src.equals(long.class))
                        return true;
                }
                else if (tgt.equals(Character.class)) {
                    if (src.equals(char.class))
                        return true;
                }
                else if (tgt.equals(Byte.class)) {
                    if (src.equals(byte.class))
                        return true;
                }
                else if (tgt.equals(Float.class)) {
                    if (src.equals(float.class))
                        return true;
                }
                else if (tgt.equals(Double.class)) {
                    if (src.equals(double.class))
                        return true;
                }
            }
        }
        else {
            // check whether we have primitive arrays
            if (source.isArray())  {
                if (target.isArray()) {
                    return isPrimitiveAssignable(source.getComponentType(), target.getComponentType());
                }
            }
        }
        return false;
    }

}
