/*
 * Describes a class's instance fields through reflection so that values can be written into
 * objects of that class by name. A constructor fills a name-to-FieldDescriptor map, either from a
 * table of name pairs or by walking the class and its superclasses. For each field,
 * createFieldDescriptor assigns a numeric type code through typeCode and records the names of
 * compound types it refers to. Later calls look descriptors up by name: setFieldFromString parses
 * text according to the stored code, setFieldValue stores an object as is, and getFields returns
 * the descriptors in reverse order of fieldNames. The static logObject and dumpPair write field
 * type codes to the log.
 */
package com.dorrotor.janet.serialization;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.formatters.TypeFormatter;
import com.dorrotor.util.logging.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ReflectiveFieldMap {
    /**
     * Keys are the names passed to createFieldDescriptor. getFields copies values from this map
     * into orderedFields on its first call.
     */
    HashMap fields = new HashMap(); // Mapping of names to descriptors

    /**
     * Class names of compound field types, added by createFieldDescriptor with no duplicate check,
     * so a name can appear more than once.
     */
    Vector referencedTypes = new Vector();

    /**
     * fieldNames keeps discovery order. orderedFields is built from it lazily by getFields and is
     * never rebuilt afterwards.
     */
    String fieldNames[];
    FieldDescriptor orderedFields[];

    Class beanClass;

    public int count = 0;
    public boolean dirty = false;

    public boolean mangleNames=false;

    /**
     * Set by createFieldDescriptor when a field's declared type name equals one fixed name.
     */
    public boolean hasStringFields = false;

    String label;

    /**
     * Maps a private superclass field's plain name to its class-prefixed name. Fields of the
     * starting class are never entered here.
     */
    private Hashtable mangledNames = new Hashtable();

    /**
     * Each row of fieldNameDesc pairs a map key (column 0) with a public field name (column 1)
     * looked up with getField. No instance is given, so declared field types decide the type
     * codes.
     */
    public ReflectiveFieldMap(Class beanClass, String fieldNameDesc[][], boolean mangleNames, String label) throws RemoteException
    {
        this.beanClass = beanClass;
        this.mangleNames = mangleNames;
        this.label = label;

        fieldNames = new String[fieldNameDesc.length];

        for(int i = 0; i < fieldNameDesc.length; i++) {
            try {
                // The name is stored before the lookup, so a row whose field is missing still
                // fills its slot in fieldNames and getFields later yields null for it.
                fieldNames[i] = fieldNameDesc[i][0];

                fields.put(fieldNameDesc[i][0],createFieldDescriptor(null,beanClass.getField(fieldNameDesc[i][1]), fieldNameDesc[i][0]));

            } catch(NoSuchFieldException e) {
                // A missing field is only logged and construction continues with the remaining
                // rows.
                if(Log.isEnabled(Log.ERROR, Log.LOG_ALL))
                    Log.log(Log.ERROR, Log.LOG_ALL, decodeString("") + fieldNameDesc[i][0] + decodeString("") + beanClass.getName() + decodeString(""));
            }
        }
    }

    /**
     * Collects every non-static declared field of beanClass and its superclasses. It skips fields
     * declared by two lazily loaded classes and fields with two fixed names, and uses refBean's
     * current values to choose runtime types.
     */
    public ReflectiveFieldMap(Object refBean, Class beanClass, boolean mangleNames, String label) throws RemoteException
    {
        this.beanClass = beanClass;
        this.mangleNames = mangleNames;
        this.label = label;

        Vector vFieldNames = new Vector();

        boolean isRemote = false;
        String tempClassName = null;

        // Walk up the class hierarchy until one of the stop classes is reached
        do {
            Field f[] = beanClass.getDeclaredFields();

            for(int i = 0; i < f.length; i++) {

                 if(! f[i].getDeclaringClass().equals(firstSkippedDeclarer == null ? (firstSkippedDeclarer = loadClass(decodeString(""))) : firstSkippedDeclarer) &&
                   ! f[i].getDeclaringClass().equals(secondSkippedDeclarer == null ? (secondSkippedDeclarer = loadClass(decodeString(""))) : secondSkippedDeclarer) &&
                   ! f[i].getName().equals(decodeString("")) &&
                   ! f[i].getName().equals(decodeString("")) &&
                   ! Modifier.isStatic(f[i].getModifiers()))
                {
                    String privateName = null;

                    String fieldName = f[i].getName();


                    // isRemote is false on the first pass, so only private fields declared by
                    // superclasses get a mangled name, built from the superclass name held in
                    // tempClassName.
                    if(Modifier.isPrivate(f[i].getModifiers()) && isRemote) {
                        privateName = stripPackage(tempClassName + "" + fieldName);
                        mangledNames.put(fieldName, privateName);
                    }
                    // A name declared both in a class and in its superclass appears twice in
                    // fieldNames, and the map keeps the superclass's descriptor because it is put
                    // last.
                    vFieldNames.add(fieldName);

                    fields.put(fieldName, createFieldDescriptor(refBean,f[i],fieldName));
                }
            }

            beanClass = beanClass.getSuperclass();

            // The walk ends when the next superclass's toString matches one of three fixed
            // strings. Only then is fieldNames assigned, and the stop class's own fields are not
            // collected.
            if(beanClass.toString().equals(decodeString(""))
                    || beanClass.toString().equals(decodeString(""))
                    || beanClass.toString().equals(decodeString(""))) {
                fieldNames = (String[])vFieldNames.toArray(new String[0]);
                break;
            }

            // Set once the first class is done, so every later pass treats its fields as
            // inherited.
            isRemote = true;
            tempClassName = beanClass.getName();
        } while(true);
    }

    /**
     * Keeps the text after the last dot. For example, "com.x.Basecount" gives "Basecount", and a
     * name with no dot is returned unchanged.
     */
    private String stripPackage(String name) {
        int idx = name.lastIndexOf('.');

        if(idx >= 0)
        {
            return name.substring(idx + 1, name.length());
        }

        return name;
    }

    /**
     * Returns null for a name that is not in the map.
     */
    public FieldDescriptor getFieldInfo(String name) {
        return (FieldDescriptor)fields.get(name);
    }

    /**
     * An unknown name leaves fieldDesc null, so reading fieldDesc.field throws
     * NullPointerException. That exception is turned into NoSuchFieldException naming the field
     * and refBean's class.
     */
    public void setFieldFromString(Object refBean, String name, String value) throws IllegalAccessException, NoSuchFieldException {
        FieldDescriptor fieldDesc = (FieldDescriptor) fields.get(name);

        try {
            parseAndSet(refBean,fieldDesc.field,fieldDesc.type,value);
        }
        catch(NullPointerException e)
        {
            throw new NoSuchFieldException(decodeString("") + name +
                    decodeString("") + refBean.getClass().getName() + decodeString(""));
        }
    }

    /**
     * The name must be in the map; otherwise fd is null and reading fd.type throws
     * NullPointerException.
     */
    public int getTypeFor(String name) {
        FieldDescriptor fd = (FieldDescriptor) fields.get(name);

        return(fd.type);
    }

    /**
     * value is stored without conversion, so it must fit the field's type or Field.set throws
     * IllegalArgumentException.
     */
    public void setFieldValue(Object refBean, String name, Object value) throws IllegalAccessException, NoSuchFieldException {
        FieldDescriptor fieldDesc = (FieldDescriptor) fields.get(name);

        try {
            fieldDesc.field.setAccessible(true);

            // Final fields are skipped without error, so the call simply has no effect on them.
            if(! Modifier.isFinal(fieldDesc.field.getModifiers())) {
                fieldDesc.field.set(refBean, value);
            }
        }
        catch(NullPointerException e)
        {
            throw new NoSuchFieldException(decodeString("") + name +
                    decodeString("") + refBean.getClass().getName() + decodeString(""));
        }
    }

    /**
     * Number parse failures (NumberFormatException) propagate to the caller unchanged, and final
     * fields are left untouched.
     */
    private void parseAndSet(Object refBean, Field field, int type, String value) throws IllegalAccessException, NoSuchFieldException {
        try {
            field.setAccessible(true);

            if(! (Modifier.isFinal(field.getModifiers())))
            {
                // Only scalar codes are handled. An int[] field has code 3 | 512 = 515, which
                // reaches the default branch and throws, and code 13 does the same.
                switch(type) {
                    case 3:
                        field.setInt(refBean, Integer.parseInt(value));
                        break;
                    case 2:
                        field.setShort(refBean, Short.parseShort(value));
                        break;
                    case 4:
                        field.setLong(refBean, Long.parseLong(value));
                        break;
                    case 1:
                        field.setByte(refBean, Byte.parseByte(value));
                        break;
                    case 5:
                        field.setFloat(refBean, Float.parseFloat(value));
                        break;
                    case 6:
                        field.setDouble(refBean, Double.parseDouble(value));
                        break;
                    case 8:
                        // Only the first character is used, and an empty value throws
                        // StringIndexOutOfBoundsException, which is not caught here.
                        field.setChar(refBean, value.charAt(0));
                        break;
                    case 7:
                        // Boolean.valueOf gives true only for "true" in any letter case; all other
                        // text gives false.
                        field.setBoolean(refBean, Boolean.valueOf(value).booleanValue());
                        break;
                    case 9:
                    // Codes 9 and 11 store the string itself, so the field must accept a String.
                    case 11:
                        field.set(refBean, value);
                        break;
                    default:
                        throw new RuntimeException(decodeString("") + type);
                }
            }
        }
        catch(NullPointerException e)
        {
            throw new NoSuchFieldException(decodeString("") + field +
                    decodeString("") + refBean.getClass().getName() + decodeString(""));
        }
    }

    /**
     * Builds the array once, in reverse order of fieldNames. With names a, b, c, index 0 holds c's
     * descriptor, and a name with no map entry gives null.
     */
    public FieldDescriptor[] getFields()
    {
        if(orderedFields == null) {
            orderedFields = new FieldDescriptor[fieldNames.length];

            for(int i = 0; i < orderedFields.length; i++) {
                orderedFields[i] = (FieldDescriptor) fields.get(fieldNames[fieldNames.length - 1 - i]);
            }
        }
        return orderedFields;
    }

    /**
     * Falls back to the given name when no mangled name was recorded, so callers can use it for
     * every field.
     */
    public String getMangledName(String name) {
        String mangledName = (String) mangledNames.get(name);

        if(mangledName == null)
            mangledName = name;

        return mangledName;
    }

    /**
     * All array dimensions are stripped first, so int[][] maps like int, and only the array flag
     * decides the 512 bit.
     */
    public static int typeCode(Class classObject, boolean array)
    {
        while(classObject.isArray())
        {
            classObject = classObject.getComponentType();
        }

        // Classes matching none of the checks get 11. For example, Long with array true gives 4 |
        // 512 = 516.
        int typeCode = 0;

        if(classObject == Integer.TYPE || classObject == (intWrapperClass == null ? (intWrapperClass = loadClass(decodeString(""))) : intWrapperClass))
            typeCode = 3;
        else if(classObject == (stringValueClass == null ? (stringValueClass = loadClass(decodeString(""))) : stringValueClass))
            typeCode = 9;
        else if(classObject == (unparsedValueClass == null ? (unparsedValueClass = loadClass(decodeString(""))) : unparsedValueClass))
            typeCode = 13;
        else if(classObject == (altFloatClass == null ? (altFloatClass = loadClass(decodeString(""))) : altFloatClass))
            typeCode = 5;
        else if(classObject == (byteWrapperClass == null ? (byteWrapperClass = loadClass(decodeString(""))) : byteWrapperClass) || classObject == Byte.TYPE)
            typeCode = 1;
        else if(classObject == (doubleWrapperClass == null ? (doubleWrapperClass = loadClass(decodeString(""))) : doubleWrapperClass) || classObject == Double.TYPE)
            typeCode = 6;
        else if(classObject == (charWrapperClass == null ? (charWrapperClass = loadClass(decodeString(""))) : charWrapperClass) || classObject == Character.TYPE)
            typeCode = 8;
        else if(classObject == (floatWrapperClass == null ? (floatWrapperClass = loadClass(decodeString(""))) : floatWrapperClass) || classObject == Float.TYPE)
            typeCode = 5;
        else if(classObject == (booleanWrapperClass == null ? (booleanWrapperClass = loadClass(decodeString(""))) : booleanWrapperClass) || classObject == Boolean.TYPE)
            typeCode = 7;
        else if(classObject == Short.TYPE || classObject == (shortWrapperClass == null ? (shortWrapperClass = loadClass(decodeString(""))) : shortWrapperClass))
            typeCode = 2;
        else if(classObject == Long.TYPE || classObject == (longWrapperClass == null ? (longWrapperClass = loadClass(decodeString(""))) : longWrapperClass))
            typeCode = 4;
        else
            typeCode = 11;

        if(array) {
            typeCode |= 512;
        }

        return typeCode;
    }

    /**
     * Builds one descriptor. The type code comes from the current value's class when refBean is
     * given, otherwise from the declared type.
     */
    FieldDescriptor createFieldDescriptor(Object refBean, Field field, String nameOnServer) throws RemoteException {
        // Made accessible before reading, so private and inherited fields can be read with
        // field.get.
        field.setAccessible(true);

        Class fieldClass = field.getType();

        if(field.getType().getName().equals(decodeString("")))
            hasStringFields = true;

        try {
            // Without an instance the declared type is used
            if(refBean != null) {
                Object value = field.get(refBean);

                if(value != null) {
                    fieldClass = value.getClass();
                }
            }
        } catch (IllegalArgumentException e) {
            // field.get throws IllegalArgumentException when refBean is not an instance of the
            // declaring class, and both failures are rethrown as RemoteException.
            throw(new RemoteException(decodeString("") +
                    field.getName() + decodeString("") + field.getType().getName()));
        } catch (IllegalAccessException e) {
            throw(new RemoteException(decodeString("") +
                    field.getName() + decodeString("") + field.getType().getName()));
        }

        boolean isArray = fieldClass.isArray();

        // For arrays, the component type is passed with array set to true, so the result carries
        // the 512 bit.
        int code = isArray? typeCode(fieldClass.getComponentType(), true) : typeCode(fieldClass, false);

        while(fieldClass.isArray()) {
            fieldClass = fieldClass.getComponentType();
        }

        // Only code 11 types are recorded, and only when they are neither one excluded class nor a
        // TypeFormatter special name. Dimensions are stripped first, so a Foo[] field records Foo.
        if(code == 11 && ! fieldClass.equals(unreferencedCompoundClass == null ? (unreferencedCompoundClass = loadClass(decodeString(""))) : unreferencedCompoundClass) && ! TypeFormatter.isSpecialName(fieldClass.getName()))  {
            referencedTypes.add(fieldClass.getName());
        }

        return(new FieldDescriptor(field,nameOnServer, code, isArray));
    }

    public Class getBeanClass()
    {
        return(beanClass);
    }

    public String getLabel() {
        return(label);
    }

    /**
     * Returns a new array on each call, in the order the fields were described.
     */
    public String[] getReferencedTypes() {
        return( (String[]) referencedTypes.toArray(new String[0]));
    }


    /**
     * Repeats the constructor's field filter and hierarchy walk on the object's runtime class, but
     * only logs each field's name and type code at VERBOSE level.
     */
    private static void logObject(Object object, boolean isRemote) {
        Log.log(Log.VERBOSE, Log.INTERNAL, decodeString("") + (isRemote? decodeString("") : decodeString("")) + decodeString("") + object.getClass().getName() + decodeString(""));

        Class beanClass = object.getClass();

        do {
            Field f[] = beanClass.getDeclaredFields();

            for(int i = 0; i < f.length; i++) {
                if(! f[i].getDeclaringClass().equals(firstSkippedDeclarer == null ? (firstSkippedDeclarer = loadClass(decodeString(""))) : firstSkippedDeclarer) &&
                        ! f[i].getDeclaringClass().equals(secondSkippedDeclarer == null ? (secondSkippedDeclarer = loadClass(decodeString(""))) : secondSkippedDeclarer) &&
                        ! f[i].getName().equals(decodeString("")) &&
                        ! f[i].getName().equals(decodeString("")) &&
                        ! Modifier.isStatic(f[i].getModifiers()))
                {
                    Class fieldClass = f[i].getType();

                    try {
                        Object value = f[i].get(object);

                        if(value != null) {
                            fieldClass = value.getClass();
                        }
                    } catch (IllegalAccessException e) {
                        // An unreadable field is reported, and its declared type is used for the
                        // code.
                        e.printStackTrace();
                    }

                    int code = fieldClass.isArray()? typeCode(fieldClass.getComponentType(), true) : typeCode(fieldClass, false);

                    Log.log(Log.VERBOSE, Log.INTERNAL, decodeString("") + f[i].getName() + decodeString("") + code);
                }
            }

            // Here the stop test runs in the loop condition after moving up, against the same
            // three strings as the constructor.
            beanClass = beanClass.getSuperclass();
        } while(!beanClass.toString().equals(decodeString(""))
                && !beanClass.toString().equals(decodeString(""))
                && !beanClass.toString().equals(decodeString("")));
    }

    /**
     * Logs the first object as non-remote and the second as remote; the isRemote flag only chooses
     * the label text.
     */
    public static void dumpPair(Object remoteObject, Object proxy) {
        logObject(remoteObject, false);
        logObject(proxy, true);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers such as the
     * static typeCode need no throws clause.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String str)
    {
        int key;
        char[] chars = str.toCharArray();

        for (int i = 0, n = chars.length; i < n; i++)
        {
            // The key depends only on the position modulo 5, so the same input always gives the
            // same output, and applying the method twice returns the input.
            switch (i % 5)
            {
            case 0: key = 79; break;
            case 1: key = 8; break;
            case 2: key = 73; break;
            case 3: key = 42; break;
            default: key = 79; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return new String(chars);
    }

    // Lazily loaded class objects
    static Class 
        firstSkippedDeclarer, secondSkippedDeclarer, intWrapperClass, stringValueClass,
        unparsedValueClass, altFloatClass, byteWrapperClass, doubleWrapperClass,
        charWrapperClass, floatWrapperClass, booleanWrapperClass, shortWrapperClass,
        longWrapperClass, unreferencedCompoundClass;
}
