package com.dorrotor.janet.serialization;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.Collections.ArrayList;
import com.dorrotor.janet.System.DateTime;
import com.dorrotor.janet.System.Decimal;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.janet.configuration.CommonConfig;

import java.util.Hashtable;

/**
 * Registry for field maps. A static class.
 */
public class TypeRegistry {
    public static final String namePrefix = "";
    
    public static final String nameSuffix = "";
    
    /**
     * A hash table of known types provided through registration of
     * Introspectable classes.
     */
    static Hashtable typeInfos = new Hashtable();
    
    /**
     * A hash table of known value types indexed by type-name. 
     */
    static Hashtable valueTypes = new Hashtable();
    
    /**
     * Register wrapper classes.
     */
    static {
    	//
    	// Register the native type wrappers.
    	//
    	CommonConfig config = CommonConfig.getConfig();
    	
		if (config.getGenerateWrappers()) {
	    	valueTypes.put(decode(""),  new ArrayList());
	    	valueTypes.put(decode(""),  new ArrayList());
	    	valueTypes.put(decode(""),  new ArrayList());
	    	valueTypes.put(decode(""),  new com.dorrotor.janet.System.Collections.Hashtable());
	    	valueTypes.put(decode(""),  new com.dorrotor.janet.System.Collections.Hashtable());
	    	valueTypes.put(decode(""),  new com.dorrotor.janet.System.Collections.Hashtable());
	    	valueTypes.put(decode(""),  new com.dorrotor.janet.System.Collections.Hashtable());
		}
		valueTypes.put(decode(""),  new TimeSpan(0L));
		valueTypes.put(decode(""),  new TimeSpan(0L));
		valueTypes.put(decode(""),  new DateTime(0L));
		valueTypes.put(decode(""),  new DateTime(0L));
		valueTypes.put(decode(""),  new Decimal());
		valueTypes.put(decode(""),  new Decimal());
    }
    
    public static int mode;
    
    /**
     * Registers the prescribed class under the given type name using
     * the given field name mappings.
     */
    
    public static void register(String className, Class beanClass, String[][] mappings, boolean hasStringFields) {
		try {
			typeInfos.put(className, new ReflectiveFieldMap(beanClass, mappings, hasStringFields, className));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Registers the prescribed class under the given type name using
     * the default field name mappings.
     */
    public static void register(String className, Class beanClass, boolean hasStringFields) {
        try {
            typeInfos.put(className, new ReflectiveFieldMap(null, beanClass, hasStringFields, className));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Looks up the prescribed class assuming that the name of the type
     * in question is the identical to the class name. Adds the class
     * to the registry using the default mapping of field names if
     * it was not already registered.
     * 
     * @throws RemoteException 
     */
    public static ReflectiveFieldMap lookupType(String typeName) throws ClassNotFoundException, RemoteException {
        return resolveType(null, typeName);
    }
	
	/**
    * Looks up the prescribed class assuming that the name of the type
    * in question is the identical to the class name. Adds the class
    * to the registry using the default mapping of field names if
    * it was not already registered.
    * If the class was already registered then the original one is
    * returned, or a fresh field map for it if it has string fields.
	*/
	
    public static ReflectiveFieldMap resolveType(Object object, String typeName) throws ClassNotFoundException, RemoteException {
		ReflectiveFieldMap map = (ReflectiveFieldMap)typeInfos.get(typeName);

		if (map == null) {
			//
			// Try with a known prefix stripped-out.
			//
			if (typeName.startsWith(decode(""))) {
                String stubless = typeName.substring(decode("").length());
                map = (ReflectiveFieldMap)typeInfos.get(stubless);
                if (map == null) {
                    Class.forName(stubless);
                    map = (ReflectiveFieldMap)typeInfos.get(stubless);
                }
                return map;
            }
			//
			// Try loading the class with a prefix prepended.
			//
            if (typeName.startsWith(decode(""))) {
                if (typeName.endsWith(decode(""))) {
                    typeName = decode("");
                }
				Class.forName(decode("") + typeName);
				map = (ReflectiveFieldMap)typeInfos.get(typeName);
            //
            // Try a fixed type name for names with a known suffix.
			//
            } else if (typeName.endsWith(decode(""))) {
    			typeName = decode("");
    			Class.forName(decode("") + typeName);
    			map = (ReflectiveFieldMap)typeInfos.get(typeName);
            //
            // Otherwise load the class by its name and register it.
            //
			} else if (typeName.startsWith(decode(""))) {
				Class jclass = Class.forName(typeName);
                map = new ReflectiveFieldMap(object, jclass, false, typeName);
                typeInfos.put(typeName, map);
			} else {
                Class jclass = Class.forName(typeName);
                map = new ReflectiveFieldMap(object, jclass, false, typeName);
                typeInfos.put(typeName, map);
			}
		} else if (!typeName.startsWith(decode("")) && !typeName.startsWith(decode("")) && map.hasStringFields) {
            // Types with string fields get a fresh field map unless the name
            // has one of the known prefixes.
            map = new ReflectiveFieldMap(object, map.beanClass, false, typeName);
		}
    
		return map;
    }
	
	/**
	 * Returns the prescribed value type if it is available.
	 * @param className the name of the class which is to serve as
	 * the value type.
	 */
	public static ValueSerializer getValueType(String className) {
		return (ValueSerializer)valueTypes.get(className);
	}
    
    /**
     * Returns true if the prescribed class has been registered and false otherwise.
     * @param className The name of the class of interest.
     */
    public static boolean hasType(String className) {
        return typeInfos.containsKey(className);
    }

    // Decodes an obfuscated string literal.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
