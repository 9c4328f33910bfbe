/*
 * Builds and holds the serialization metadata for one class. Each constructor fills fieldMap with
 * FieldEntry descriptors keyed by wire name and records those names in orderedNames.
 * computeTypeCode gives each descriptor an int type code, plus 0x200 for arrays. setParsedField
 * uses that code when a string value is written into a target field. getDescriptors returns the
 * entries in reverse of orderedNames and caches the array. Superclass fields may get a
 * "Class+field" alias, which resolveAlias looks up. Public instance methods synchronize on the map
 * object, and the static ones on the class.
 */
package com.dorrotor.janet.serialization;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.formatters.TypeMapper;
import com.dorrotor.util.logging.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;


public class SerializationFieldMap
{
    /**
     * Maps each wire name to its FieldEntry; entries are added only while a constructor runs.
     */
    HashMap fieldMap        = new HashMap();
    /**
     * Collects class names of non-array, complex-coded field types that are neither Object nor a
     * TypeMapper system type; getExternalTypeNames exposes it, and a type seen on two fields is
     * added twice.
     */
    Vector  fieldNames      = new Vector();
    /**
     * Wire names in discovery order; in the table constructor a name stays here even when its
     * field lookup failed, so getDescriptors can hold null for it.
     */
    String []orderedNames;
    
    /**
     * Built on the first getDescriptors call and reused afterwards.
     */
    FieldEntry[] descriptors;
    Class       targetClass;

    public int count = 0;
    public boolean pending = false;
    public boolean forceNames = false;
    /**
     * Set by createDescriptor when a field's declared type is exactly java.lang.Object.
     */
    public boolean hasObjectField = false;

    String alias;
    /**
     * Plain field name to "ShortClass+field" alias, filled only for superclass fields.
     */
    private Hashtable aliases = new Hashtable();

    /**
     * Each row of fields is {wireName, javaFieldName}. Class.getField finds only public fields,
     * inherited ones included. Target is null here, so type codes come from declared types alone.
     */
    public SerializationFieldMap(Class targetC, String [][] fields, boolean fieldNames, String alias3) throws RemoteException
    {
        targetClass = targetC;
        forceNames = fieldNames;
        alias = alias3;

        orderedNames = new String[fields.length];
        for (int i = 0; i < fields.length; i++)
        {
            try {
                // Assigned before the lookup, so a row whose field is missing still keeps its slot
                // in orderedNames.
                orderedNames[i] = fields[i][0];
                this.fieldMap.put(fields[i][0], createDescriptor(null, targetC.getField(fields[i][1]), fields[i][0]));
            } catch (NoSuchFieldException nfe) {
                if (Log.isEnabled(Log.ERROR, Log.LOG_ALL)) 
                    Log.log(Log.ERROR, Log.LOG_ALL, "Field " + fields[i][0] + 
                            " in class " + targetC.getName() + " not found.");
            }
        }
    }

    /**
     * Walks the declared fields of targetC and each superclass, reading current values from target
     * so runtime types refine the type codes.
     */
    public SerializationFieldMap(Object target, Class targetC, boolean fieldNames, String alias2) throws RemoteException
    {
        targetClass = targetC;
        forceNames = fieldNames;
        alias = alias2;

        Vector keys = new Vector();       
        String shortName = null;

        boolean proxy = false;      // true once a superclass is being walked

        // Stops before walking Object, RemoteProxy or SerializableProxy, so their fields are never
        // mapped.
        while (true)
        {
            Field[] fields = targetC.getDeclaredFields();
            
            for (int i = 0; i < fields.length; i++)
            {
                // Skips fields declared by Serializable or Class, the two marker fields and static
                // fields; the same filter is repeated in dumpFields.
                if (fields[i].getDeclaringClass().equals(serializableClass == null ? (serializableClass = classForName("java.io.Serializable")) : serializableClass))
                    continue;
                
                if (fields[i].getDeclaringClass().equals(classClass == null ? (classClass = classForName("java.lang.Class")) : classClass))
                    continue;
                if (fields[i].getName().equals("__janetAssemblyName"))
                    continue;
                if (fields[i].getName().equals("__janetClassName"))
                    continue;

                int modifiers = fields[i].getModifiers();
                if (Modifier.isStatic(modifiers))
                    continue;

                // superclass fields get an alias of the form "ClassName+field"
                String name = fields[i].getName();
                // Aliasing applies only to superclass fields, and only under remoting version 2.0
                // or when the field is private. Example: private field id in com.x.Base gives
                // stripPackage("com.x.Base+id") = "Base+id".
                if ((proxy) && (((CommonConfig.getConfig().getRemotingVersion() == CommonConfig.REMOTING_VERSION_20)) || Modifier.isPrivate(modifiers)))
                {
                    String transformedName = stripPackage(shortName + '+' + name);
                    // Keyed by the plain name, so a name repeated lower in the hierarchy replaces
                    // the earlier alias.
                    aliases.put(name, transformedName);
                }

                // A name repeated in the hierarchy is added to keys twice, while fieldMap keeps
                // the entry from the class walked last.
                keys.add(name);

                this.fieldMap.put(name, createDescriptor(target, fields[i], name));
            }

            targetC = targetC.getSuperclass();
            if (targetC.toString().equals("class java.lang.Object"))
                break;

            if (targetC.toString().equals("class com.dorrotor.janet.RemoteProxy"))
                break;

            if (targetC.toString().equals("class com.dorrotor.janet.SerializableProxy"))
                break;

            proxy = true;
            // Set after moving up, so the next pass prefixes aliases with the class that declares
            // those fields.
            shortName = targetC.getName();
        }

        orderedNames = (String []) keys.toArray(new String[0]);
    }

    /**
     * Keeps only the text after the last '.', e.g. "a.b.C+x" becomes "C+x"; a name with no dot is
     * returned unchanged.
     */
    private String stripPackage(String name)
    {
        String s = "";
        int i = name.lastIndexOf('.');

        if (i < 0)
            return name;

        s += name.substring(i+1, name.length());

        return s;
    }

    /**
     * Returns null for an unknown name.
     */
    public synchronized FieldEntry getDescriptor(String name)
    {
        return (FieldEntry) this.fieldMap.get(name);
    }

    /**
     * An unknown name gives a null descriptor; the resulting NullPointerException is turned into
     * NoSuchFieldException.
     */
    public synchronized void setFieldFromString(Object target, String name, String val) throws IllegalAccessException, NoSuchFieldException
    {
        FieldEntry descriptor = (FieldEntry) this.fieldMap.get(name);
        
        try
        {
            setParsedField(target, descriptor.field, descriptor.index, val);
        } catch (NullPointerException nfe) {
            throw new NoSuchFieldException("Field " + name + " of class " + target.getClass().getName() + " missing");
        }
    }

    /**
     * Throws NullPointerException for an unknown name, because the map lookup result is
     * dereferenced directly.
     */
    public synchronized int getTypeCode(String name)
    {
        return ((FieldEntry) this.fieldMap.get(name)).index;
    }

    /**
     * Final fields are skipped without any error; setAccessible runs first so private fields can
     * be written.
     */
    public synchronized void setFieldValue(Object target, String name, Object value) throws IllegalAccessException, NoSuchFieldException
    {
        FieldEntry descriptor = (FieldEntry) this.fieldMap.get(name);

        try
        {
            descriptor.field.setAccessible(true);
            
            int modifiers = descriptor.field.getModifiers();
            if (Modifier.isFinal(modifiers))
                return;

            descriptor.field.set(target, value);
        } catch (NullPointerException nfe) {
            throw new NoSuchFieldException("Field " + name + " of class " + target.getClass().getName() + " missing");
        }
    }

    /**
     * Dispatches on the type code. Codes with the 0x200 array bit, and 13 (date), fall to the
     * default and throw. A parse failure throws NumberFormatException, which is not caught here.
     */
    private void setParsedField(Object target, Field field, int index, String value) throws IllegalAccessException, NoSuchFieldException
    {
        try
        {
            field.setAccessible(true);
            
            int modifiers = field.getModifiers();
            if (Modifier.isFinal(modifiers))
                return;

            switch (index)
            {
	            case 1:     // byte
	                {
                        field.setByte(target, Byte.parseByte(value));
                        break;
	                }
                
	            case 2:     // short
	                {
                        field.setShort(target, Short.parseShort(value));
                        break;
	                }

	            case 3:     // int
	                {
                        field.setInt(target, Integer.parseInt(value));
                        break;
	                }

	            case 4:     // long
	                {
                        field.setLong(target, Long.parseLong(value));
                        break;
	                }

	            case 5:     // float
	                {
                        field.setFloat(target, Float.parseFloat(value));
                        break;
	                }

	            case 6:     // double
	                {
                        field.setDouble(target, Double.parseDouble(value));
                        break;
	                }

	            case 8:     // char
	                {
                        // Takes only the first character; an empty string throws
                        // StringIndexOutOfBoundsException.
                        field.setChar(target, value.charAt(0));
                        break;
	                }

	            case 7:     // boolean
	                {
                        // Any text other than "true", in any letter case, gives false.
                        field.setBoolean(target, Boolean.valueOf(value).booleanValue());
                        break;
	                }

	            case 9:     // string
	                {
                        field.set(target, value);
                        break;
	                }
	            case 11:    // complex
	                {
                        field.set(target, value);
                        break;
	                }

	            default:
                        throw new RuntimeException("Unsupported type " + index); 
            }
        } catch (NullPointerException nfe) {
            throw new NoSuchFieldException("Field " + field + " of class " + target.getClass().getName() + " missing");
        }
    }

    /**
     * Reverses discovery order, e.g. orderedNames [a, b, c] gives [c, b, a]. The cached array
     * itself is returned, so a caller that changes it changes later results.
     */
    public synchronized FieldEntry[] getDescriptors()
    {
        if (this.descriptors == null)
        {
            this.descriptors = new FieldEntry[orderedNames.length];
            for (int i = 0; i < this.descriptors.length; i++)
                this.descriptors[i] = (FieldEntry) fieldMap.get(orderedNames[orderedNames.length - 1 - i]);
        }

        return this.descriptors;
    }

    /**
     * Falls back to the given name when no alias was recorded.
     */
    public synchronized String resolveAlias(String alias)
    {
        String temp;

        if ((temp = (String) aliases.get(alias)) != null)
            return temp;
        else
            return (alias);
    }


    /**
     * Strips every array dimension first, so int[][] is coded as int. Wrapper and primitive forms
     * share a code, and any other type gets 11. Example: isArray true with int gives 3 | 0x200 =
     * 515.
     */
    public static synchronized int computeTypeCode(Class clazz, boolean isArray)
    {
        Class type = clazz;

	    while (type.isArray())
	        type = type.getComponentType();

	    int index;
        
        // Each ternary loads its Class reference on first use and caches it in the matching static
        // field.
        if ((type == int.class) || (type == (integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass)))
	        index = 3;      // int
	    else if (type == (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass))
            index = 9;      // string
	    else if (type == (dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass))
            index = 13;     // date
	    else if (type == (bigDecimalClass == null ? (bigDecimalClass = classForName("java.math.BigDecimal")) : bigDecimalClass))
            index = 5;
	    else if ((type == (byteClass == null ? (byteClass = classForName("java.lang.Byte")) : byteClass)) || (type == byte.class))
	        index = 1;      // byte
	    else if ((type == (doubleClass == null ? (doubleClass = classForName("java.lang.Double")) : doubleClass)) || (type == double.class))
            index = 6;      // double
	    else if ((type == (characterClass == null ? (characterClass = classForName("java.lang.Character")) : characterClass)) || (type == char.class))
            index = 8;      // char
	    else if ((type == (floatClass == null ? (floatClass = classForName("java.lang.Float")) : floatClass)) || (type == float.class))
	        index = 5;      // float
	    else if ((type == (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)) || (type == boolean.class))
	        index = 7;      // boolean
	    else if ((type == short.class) || (type == (shortClass == null ? (shortClass = classForName("java.lang.Short")) : shortClass)))
	        index = 2;      // short
	    else if ((type == long.class) || (type == (longClass == null ? (longClass = classForName("java.lang.Long")) : longClass)))
	        index = 4;      // long
	    else
	        index = 11;     // complex

	    if (isArray)
	        index |= 0x200; // array flag

        return index;
    }

    public synchronized FieldEntry createDescriptor(Object target, Field field, String name) throws RemoteException
    {
        field.setAccessible(true);
        Class type = field.getType();

        if (field.getType().getName().equals("java.lang.Object"))
            hasObjectField = true;

        try
        {
            // With a target and a non-null value, the runtime class wins: an Object field holding
            // a String gets code 9.
            Object value = target == null ? null : field.get(target);
            if (value != null)
                type = value.getClass();
        } catch (IllegalArgumentException iae) {
			// Both access failures are rethrown as RemoteException naming the field and its
			// declared type.
			throw new RemoteException("Error accessing field " + field.getName() + " in " + field.getType().getName());
        } catch (IllegalAccessException iae) {
			throw new RemoteException("Error accessing field " + field.getName() + " in " + field.getType().getName());
        }

        int index;
        boolean isArray = type.isArray();
        // For arrays the code comes from the component type with the array flag set.
        if (isArray)
            index = computeTypeCode(type.getComponentType(), true);
        else
            index = computeTypeCode(type, false);
        
        // Descends to the innermost component type before the entry is built.
        while (isArray)
        {
            type = type.getComponentType();
            if (!type.isArray())
            {
                if ((index == 11) && 
                    (!type.equals(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass) && (!TypeMapper.isSystemType(type.getName()))))
                {
                    fieldNames.add(type.getName());
                }
                
                return (new FieldEntry(field, name, index, isArray));
            }
        }
        
        // Non-array complex types outside the system set are recorded for getExternalTypeNames.
        if ((index == 11) && 
            (!type.equals(objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass) && (!TypeMapper.isSystemType(type.getName()))))
            fieldNames.add(type.getName());

        return (new FieldEntry(field, name, index, isArray));
    }

    public synchronized Class getTargetClass()
    {
        return this.targetClass;
    }

    public synchronized String getAlias()
    {
        return this.alias;
    }

    public synchronized String[] getExternalTypeNames()
    {
        return (String[]) fieldNames.toArray(new String[0]);
    }

    /**
     * Logs the type code of each field, using the constructor's filter and stop classes, but
     * without aliases. The flag only picks the NEW or OLD label.
     */
    private static void dumpFields(Object target, boolean type)
    {
        Log.log(Log.VERBOSE, Log.INTERNAL, "$$$ FOR " + (type ? "NEW" : "OLD") + " CONTAINER: " + target.getClass().getName() + " $$$");

        Class class2 = target.getClass();

        while (true)
        {
            Field[] fields = class2.getDeclaredFields();
                    
            for (int i = 0; i < fields.length; i++)
            {
                if (fields[i].getDeclaringClass().equals(serializableClass == null ? (serializableClass = classForName("java.io.Serializable")) : serializableClass))
                    continue;
                if (fields[i].getDeclaringClass().equals(classClass == null ? (classClass = classForName("java.lang.Class")) : classClass))
                    continue;
                if (fields[i].getName().equals("__janetAssemblyName"))
                    continue;
                if (fields[i].getName().equals("__janetClassName"))
                    continue;

                int modifiers = fields[i].getModifiers();
                if (Modifier.isStatic(modifiers))
                    continue;
                
                Class fieldClass = fields[i].getType();

                try
                {
                    // No setAccessible call precedes this read; an IllegalAccessException is
                    // printed, and the declared type is used instead.
                    Object value = fields[i].get(target);
                    if (value != null)
                        fieldClass = value.getClass();                    
                } 
                catch (IllegalAccessException iae)
                {
                    iae.printStackTrace();
                }

                boolean isArray = fieldClass.isArray();
                int index;
                if (isArray)
                    index = SerializationFieldMap.computeTypeCode(fieldClass.getComponentType(), true);
                else
                    index = SerializationFieldMap.computeTypeCode(fieldClass, false);
                
                Log.log(Log.VERBOSE, Log.INTERNAL, "  Field " + fields[i].getName() + " has type " + index);
            }

            class2 = class2.getSuperclass();

            if (class2.toString().equals("class java.lang.Object"))
                break;

            if (class2.toString().equals("class com.dorrotor.janet.RemoteProxy"))
                break;

            if (class2.toString().equals("class com.dorrotor.janet.SerializableProxy"))
                break;
        } 
    }

    /**
     * Logs target under the OLD label first, then deltaTarget under NEW.
     */
    public static synchronized void dumpPair(Object target, Object deltaTarget)
    {
        dumpFields(target, false);
        dumpFields(deltaTarget, true);
    }

    // lazily loaded class references
    static Class serializableClass;
    static Class classClass;
    static Class integerClass;
    static Class stringClass;
    static Class dateClass;
    static Class bigDecimalClass;
    static Class byteClass;
    static Class doubleClass;
    static Class characterClass;
    static Class floatClass;
    static Class booleanClass;
    static Class shortClass;
    static Class longClass;
    static Class objectClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so callers need no checked-exception
     * handling.
     */
    static Class classForName(String className)
    {
        try
        {
	        return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
