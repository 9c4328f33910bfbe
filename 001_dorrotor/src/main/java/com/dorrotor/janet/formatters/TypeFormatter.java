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
import java.rmi.server.RemoteStub;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 *	Utility class for converting between native Java and serialized formats.
 */
public class TypeFormatter
{ 
	/**
	 * Maps a type name, including array forms such as a base name followed by brackets, to its
	 * Class; preset in the static block and extended by resolveClass and resolveArrayClass so each
	 * name is reflected at most once per process unless two threads race between get and put.
	 */
	private static Hashtable classByName = new Hashtable();
	/**
	 * Primitive type name to the text used as the array element code when resolveArrayClass(Class,
	 * String) builds an array class name for a primitive component.
	 */
	private static Hashtable primitiveCodes = new Hashtable();
	/**
	 * Only the keys matter: isKnownObject and isKnownClass test membership of a class name and
	 * never read the stored values.
	 */
	private static Hashtable remotableNames = new Hashtable();
	/**
	 * Shared by getQualifiedName and getNamespaceOf to remember built qualified names, so both
	 * methods must keep producing the same form for a given type.
	 */
	private static Hashtable nameCache = new Hashtable();
	/**
	 * Alias name to replacement name, consulted by buildTypeName before its prefix stripping; a
	 * hit skips the stripping step entirely.
	 */
	private static Hashtable aliasNames = new Hashtable();
	/**
	 * Class name to modifier flags; the preset entries are returned as is by getModifiers, and
	 * every other name gets its computed flags stored here on first use.
	 */
	private static Hashtable modifierCache = new Hashtable();
	/**
	 * Per-Class cache of getSuperclassNames results, keyed by the Class alone.
	 */
	private static Hashtable superNameCache = new Hashtable();
	/**
	 * Per-Class cache of getInterfaceNames results, keyed by the Class alone.
	 */
	private static Hashtable interfaceNameCache = new Hashtable();
	/**
	 * Class name to the pass-by-value answer of isPassByValue; preset entries force false for
	 * those names unless server configuration overrides them.
	 */
	private static Hashtable serializableCache    = new Hashtable ();

	public  static final String emptyText = "";
	public  static final String blankText = "";

	/**
	 * Lazily loaded Class handles: each use site reads the field and, if it is still null, calls
	 * loadClass and stores the result. They are declared above the static block because static
	 * initializers run in textual order; an explicit = null placed after the block would clear
	 * what the block loaded and force a reload.
	 */
	static Class stringClass = null;
	static Class objectClass = null;
	static Class arrayListClass = null;
	static Class listClass = null;
	static Class collectionClass = null;
	static Class linkedListClass = null;
	static Class hashtableClass = null;
	static Class janetHashtableClass = null;
	static Class hashMapClass = null;
	static Class propertiesClass = null;
	static Class treeMapClass = null;
	static Class integerClass = null;
	static Class floatClass = null;
	static Class doubleClass = null;
	static Class byteClass = null;
	static Class longClass = null;
	static Class shortClass = null;
	static Class characterClass = null;
	static Class booleanClass = null;
	static Class rootClass = null;
	static Class marshalInterface = null;
	static Class mapClass = null;
	static Class vectorClass = null;
	static Class listInterface = null;
	static Class intTypeClass = null;
	static Class shortTypeClass = null;
	static Class dateClass = null;
	static Class uuidClass = null;
    

	public static boolean bypassFlag;

	/**
	 * Fills the lookup tables once when the class initializes. Hashtable.put replaces the value of
	 * an equal key, so where two lines produce the same key the later line wins, and any failure
	 * of loadClass here surfaces as an Error during class initialization.
	 */
	static
	{
		classByName.put(decodeText(""), objectClass  != null ? objectClass  : (objectClass  = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), stringClass  != null ? stringClass  : (stringClass  = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), stringClass  != null ? stringClass  : (stringClass  = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), intTypeClass != null ? intTypeClass : (intTypeClass = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), intTypeClass != null ? intTypeClass : (intTypeClass = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), int.class );
		classByName.put(decodeText(""), int.class );
		classByName.put(decodeText(""), shortTypeClass != null ? shortTypeClass : (shortTypeClass = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), shortTypeClass != null ? shortTypeClass : (shortTypeClass = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), short.class );
		classByName.put(decodeText(""), short.class );
		classByName.put(decodeText(""), long.class );
		classByName.put(decodeText(""), long.class );
		classByName.put(decodeText(""), double.class );
		classByName.put(decodeText(""), float.class );
		classByName.put(decodeText(""), boolean.class );
		classByName.put(decodeText(""), byte.class );
		classByName.put(decodeText(""), byte.class );
		classByName.put(decodeText(""), char.class );
		classByName.put(decodeText(""), objectClass  != null ? objectClass  : (objectClass  = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), objectClass  != null ? objectClass  : (objectClass  = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), stringClass  != null ? stringClass  : (stringClass  = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), intTypeClass != null ? intTypeClass : (intTypeClass = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), int.class );
		classByName.put(decodeText(""), int.class );
		classByName.put(decodeText(""), short.class );
		classByName.put(decodeText(""), short.class );
		classByName.put(decodeText(""), long.class );
		classByName.put(decodeText(""), long.class );
		classByName.put(decodeText(""), double.class );
		classByName.put(decodeText(""), float.class );
		classByName.put(decodeText(""), boolean.class );
		classByName.put(decodeText(""), byte.class );
		classByName.put(decodeText(""), byte.class );
		classByName.put(decodeText(""), int.class );
		classByName.put(decodeText(""), short.class );
		classByName.put(decodeText(""), long.class );
		classByName.put(decodeText(""), double.class );
		classByName.put(decodeText(""), float.class );
		classByName.put(decodeText(""), boolean.class );
		classByName.put(decodeText(""), byte.class );
		classByName.put(decodeText(""), stringClass  != null ? stringClass  : (stringClass  = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), stringClass  != null ? stringClass  : (stringClass  = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), objectClass  != null ? objectClass  : (objectClass  = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), intTypeClass != null ? intTypeClass : (intTypeClass = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), char.class );
		classByName.put(decodeText(""), int.class );
		classByName.put(decodeText(""), short.class );
		classByName.put(decodeText(""), long.class );
		classByName.put(decodeText(""), double.class );
		classByName.put(decodeText(""), float.class );
		classByName.put(decodeText(""), boolean.class );
		classByName.put(decodeText(""), byte.class );
		classByName.put(decodeText(""), vectorClass != null ? vectorClass : (vectorClass = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), hashtableClass != null ? hashtableClass : (hashtableClass = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), dateClass != null ? dateClass : (dateClass = loadClass(decodeText("")) ));
		classByName.put(decodeText(""), uuidClass != null ? uuidClass : (uuidClass = loadClass(decodeText("")) ));

		// Entries keyed by primitive names, read in resolveArrayClass(Class, String) when the
		// array component is primitive.
		primitiveCodes.put(decodeText(""), blankText);
		primitiveCodes.put(decodeText(""), blankText);
		primitiveCodes.put(decodeText(""), blankText);
		primitiveCodes.put(decodeText(""), blankText);
		primitiveCodes.put(decodeText(""), blankText);
		primitiveCodes.put(decodeText(""), blankText);
		primitiveCodes.put(decodeText(""), blankText);
		primitiveCodes.put(decodeText(""), blankText);

		// Membership list for isKnownObject and isKnownClass; adding a name here changes how those
		// checks answer for that class.
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);
		remotableNames.put(decodeText(""), blankText);

		// Pairs read by buildTypeName: the key is the name after array markers are removed, the
		// value is returned in its place.
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( "", decodeText(""));
		aliasNames.put ( "", decodeText(""));
		aliasNames.put ( "", decodeText(""));
		aliasNames.put ( "", decodeText(""));
		aliasNames.put ( "", decodeText(""));
		aliasNames.put ( "", decodeText(""));
		aliasNames.put ( "", decodeText(""));
		aliasNames.put ( "", decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put ( decodeText(""), decodeText(""));
		aliasNames.put (decodeText(""), decodeText(""));
		aliasNames.put (decodeText(""), decodeText(""));
		aliasNames.put (decodeText(""), decodeText(""));

		// Flag values are sums of the bits 1, 2, 4 and 8 only, so none of these entries sets 0x200
		// or any bit in the 3840 mask that isValueTypeFlag tests; for example 2+4+1 is 7, which
		// isValueTypeFlag reports as true.
		modifierCache.put(decodeText(""), new Integer ( 2+4+1 ));
		modifierCache.put(decodeText(""), new Integer ( 2+1 ));
		modifierCache.put(decodeText(""), new Integer ( 2 ));
		modifierCache.put(decodeText(""), new Integer ( 4 ));
		modifierCache.put(decodeText(""), new Integer ( 8 ));
		modifierCache.put(decodeText(""), new Integer ( 1 ));
		modifierCache.put(decodeText(""), new Integer ( 8+1 ));
		modifierCache.put(decodeText(""), new Integer ( 4+1 ));
		modifierCache.put(decodeText(""), new Integer ( 4+2 ));
		modifierCache.put(decodeText(""), new Integer ( 2+4+1 ));
		modifierCache.put(decodeText(""), new Integer ( 2+1 ));
		modifierCache.put(decodeText(""), new Integer ( 2 ));
		modifierCache.put(decodeText(""), new Integer ( 4 ));
		modifierCache.put(decodeText(""), new Integer ( 8 ));
		modifierCache.put(decodeText(""), new Integer ( 1 ));
		modifierCache.put(decodeText(""), new Integer ( 4+1 ));
		modifierCache.put(decodeText(""), new Integer ( 4+2 ));
		modifierCache.put("", new Integer ( 2+4+1 ));
		modifierCache.put("", new Integer ( 2+1 ));
		modifierCache.put("", new Integer ( 2 ));
		modifierCache.put("", new Integer ( 4 ));
		modifierCache.put("", new Integer ( 8 ));
		modifierCache.put("", new Integer ( 1 ));
		modifierCache.put("", new Integer ( 4+1 ));
		modifierCache.put("", new Integer ( 4+2 ));

		// Each preset false makes isPassByValue return false for that name without inspecting the
		// class, unless a ServerConfig exists for it.
		serializableCache.put(decodeText(""), new Boolean ( false ));
		serializableCache.put(decodeText(""), new Boolean ( false ));
		serializableCache.put(decodeText(""), new Boolean ( false ));
		serializableCache.put(decodeText(""), new Boolean ( false ));
		serializableCache.put(decodeText(""), new Boolean ( false ));
		serializableCache.put(decodeText(""), new Boolean ( false ));
		serializableCache.put(decodeText(""), new Boolean ( false ));
		serializableCache.put(decodeText(""), new Boolean ( false ));
		serializableCache.put(decodeText(""), new Boolean ( false ));
		serializableCache.put(decodeText(""), new Boolean ( false ));
	}

	/**
	 * Selects between the two naming paths used across this class: names with either decoded
	 * prefix are handled as fixed special names, all others are resolved through Class.forName and
	 * assembly lookup.
	 */
	public static boolean isSpecialName(String name)
	{
		return ( name. startsWith (decodeText("")) || name. startsWith (decodeText("")) ) ? true : false;
	}

	/**
	 * Builds a qualified name from the package part of type, meaning everything before its last
	 * dot, or emptyText when type has no dot; for a type "a.b.C" the package part is "a.b". The
	 * first branch ignores name, the special-name branch also drops the prefix length from the
	 * package part, and the last branch appends name.
	 */
	public static String qualifyName (String name, String type)
	{
		String ___resolved = null;
		int idx = type.lastIndexOf('.');
		if (idx >= 0) ___resolved = type.substring (0, idx);
		else ___resolved = emptyText;
		if (type. startsWith (decodeText("") )) return decodeText("") + ___resolved;
		else if ( isSpecialName(type) ) return (decodeText("") + ___resolved . substring ( decodeText("") .length() ));
		else return decodeText("") + ___resolved + "" + name;
	}


	/**
	 * Resolves the type named in m_type.m_data. A direct table hit returns at once; otherwise any
	 * bracket suffix is split off, the base name is looked up or loaded, and the suffix is turned
	 * into an array class. Failure to load raises RemoteException carrying the base name.
	 */
	public static Class resolveClass(UnitySerializationHolder m_type) throws RemoteException
    {
		String ___data = m_type.m_data;
		Class ___type =  (Class) classByName.get(___data);
		if (___type == null)
		{
			String ___elements = null;
			// For m_data "Widget[][]" idx is 6, so ___elements becomes "[][]" and ___data becomes
			// "Widget", which is then looked up on its own.
			int idx = ___data.indexOf ('[');
			if (idx >= 0)
			{
				___elements = ___data. substring (idx);
				___data = ___data.substring (0, idx);
				___type =  (Class) classByName.get(___data);
			}
			if (___type == null)
			{
				try
				{
					String ___name = m_type.m_data;
					// The prefix test runs on the full m_data, but the name loaded is built from
					// the base name ___data, so the bracket suffix never reaches Class.forName.
					if (___name. startsWith (decodeText("") ))
					{
						___name = decodeText("") + ___data;
					}
					else
					{
						___name = ___data;
					}
					___type = Class.forName(___name);
				}
				catch ( ClassNotFoundException ___ex )
				{
					// Second attempt with the bare base name, covering names that failed only
					// because of the added prefix.
					try
					{
						___type = Class.forName(___data);
					}
					catch ( ClassNotFoundException ___realex )
					{
						throw new RemoteException(decodeText("") + ___data);
					}
				}
			}
			// The base class is turned into an array class only after it resolves, so one suffix
			// string produces the array type of any rank it describes.
			if (___elements != null ) ___type = resolveArrayClass(___type, ___elements);
			// Cached under the original full m_data, so the next call with the same descriptor
			// returns at the first lookup without reflection.
			classByName.put(m_type.m_data, ___type);
		}

        return ___type;

    }

	/**
	 * Resolves each entry in order, so result[i] matches type[i]; every element must be a
	 * UnitySerializationHolder or the cast throws ClassCastException, and the first unresolvable
	 * entry aborts the whole call with RemoteException.
	 */
	public static Class[] resolveClasses(Type[] type) throws RemoteException
	{
		Class[] ___result = new Class[type.length];
		for (int ___index=0; ___index < ___result.length; ___index++)
		{
			___result[___index] = resolveClass ((UnitySerializationHolder) type[___index]);
		}
		return ___result;
	}


		/**
		 * Converts para in place so each argument fits the parameter type at the same index; type
		 * must be at least as long as para. Strings become numbers or other scalars through
		 * parseValue, and list or hashtable values become Java collections or arrays of them,
		 * picked by whether the target type is an array.
		 */
		public static void verifyParameterTypes (Class[]type,Object [] para)
		{
			for (int ___index = 0; ___index < para. length; ___index++ )
			{
				// Null arguments are left as they are, since no conversion can be chosen from a
				// null value.
				if (para[___index] == null) continue;
				// A String aimed at any non-String parameter is parsed and the loop moves on; a
				// String aimed at a String parameter falls through to the collection checks below,
				// where only its toString text is tested.
				if (para[___index] instanceof String)
				{
					if ( ! type[___index] . equals (stringClass  != null ? stringClass  : (stringClass  = loadClass(decodeText("")) )))
					{
						para [___index] = parseValue ( type[___index], (String) para[___index]);
						continue;
					}
				}
				// A value counts as a list either by its Janet ArrayList type or by a marker in
				// its toString text, and a value that is not a Janet ArrayList still reaches the
				// cast in the non-array branch; the hashtable branch that follows uses the same
				// two tests with the Janet Hashtable type.
				if (para [___index] instanceof ArrayList || para [___index].toString() .indexOf ( decodeText("")) != -1)
				{
						 if ( type[___index].isArray() )
                        {
                          para [___index] = convertArray ( type[___index],   para[___index] );

                        }
                        else
                        {
                            para [___index] = convertList ( type[___index],  (ArrayList) para[___index] );
                        }
				}
				else if (para [___index] instanceof com.dorrotor.janet.System.Collections.Hashtable || para [___index].toString() .indexOf ( decodeText("")) != -1)
				{
						 if ( type[___index].isArray() )
                        {
                          para [___index] = convertHashtableArray ( type[___index],   para[___index] );

                        }
                        else
                        {
                            para [___index] = convertHashtable  ( type[___index],  (com.dorrotor.janet.System.Collections.Hashtable) para[___index] );
                        }
				}
			}
		}

	static Object convertArray ( Class key, Object value )
	{
		// The component type of an array key drives element conversion; a non-array key falls back
		// to objectClass, so each element is converted for an Object target.
		Class type = key.isArray() ? key.getComponentType() : objectClass  != null ? objectClass  : (objectClass  = loadClass(decodeText("")) );
		// The cast to Object[] needs a reference component type, so a key such as int[][] works
		// but int[] would fail here with ClassCastException.
		Object[] result = (Object[]) Array.newInstance( type , Array.getLength ( value) );
		for (int index = 0; index < Array.getLength( value ); index ++)
		{
			// Every element of value must be a Janet ArrayList, and the converted element must be
			// storable in the component type or Java throws ArrayStoreException; a null returned
			// by convertList is stored as null.
			result [index] = convertList ( type, (ArrayList) Array.get ( value, index) );
		}

		return result;
	}

	/**
	 * Chooses a Java collection for a Janet ArrayList by exact equality with the key class, not by
	 * assignability. The Java collections receive value as a Collection and copy its elements;
	 * listClass gets value itself back, and any other interface, array or primitive key gets null.
	 */
	static Object convertList (Class key, ArrayList value)
	{
 		// Tested before the class-type branch, so an ArrayList or collection key always takes a
 		// plain java.util.ArrayList copy.
 		if (key.equals( arrayListClass  != null ? arrayListClass  : (arrayListClass  = loadClass(decodeText("")) ))
 			|| key.equals( collectionClass  != null ? collectionClass  : (collectionClass  = loadClass(decodeText("")) )))
 		{
			return new java.util.ArrayList(value);
		}
		else if ( ! key.isInterface() && ! key.isArray() && ! key.isPrimitive() )
		{
			if ( key.equals (collectionClass  != null ? collectionClass  : (collectionClass  = loadClass(decodeText("")) )) )
			{
				return new java.util.ArrayList(value);
			}
			else if ( key.equals( linkedListClass  != null ? linkedListClass  : (linkedListClass  = loadClass(decodeText("")) )) )
			{
				return new LinkedList(value);
			}

			// Any other class key that is not an interface, array or primitive receives a Vector
			// copy, even when the key names an unrelated class, so the caller may get a value that
			// does not match the parameter.
			return new Vector(value);
		}
		else if (key.equals( listClass  != null ? listClass  : (listClass  = loadClass(decodeText("")) )))
		{
			// Returned without copying, so the method receives the same Janet list object that
			// came from the message.
			return value;
		}

        // Null here replaces the original argument in verifyParameterTypes, so an unmatched key
        // turns the argument into null.
        return null;
	}

	/**
	 * Same shape as convertArray, but each element must be a Janet Hashtable and is converted with
	 * convertHashtable for the component type.
	 */
	static Object convertHashtableArray ( Class key, Object value )
	{
		Class type = key.isArray() ? key.getComponentType() : objectClass  != null ? objectClass  : (objectClass  = loadClass(decodeText("")) );
		Object[] result = (Object[]) Array.newInstance( type , Array.getLength ( value) );
		for (int index = 0; index < Array.getLength( value ); index++)
		{
			result[index] = convertHashtable ( type, (com.dorrotor.janet.System.Collections.Hashtable)Array.get(value, index) );
		}

		return result;
	}



    /**
     * Chooses a Java map for a Janet Hashtable by exact class equality with the key, delegating
     * the copying to the coerceTo methods of the Janet Hashtable itself. The checks run in order:
     * hashtable or map keys, then specific map classes, then the Janet Hashtable type, else null.
     */
    static Object convertHashtable (Class key, com.dorrotor.janet.System.Collections.Hashtable value)
    {
        if (key.equals( hashtableClass  != null ? hashtableClass  : (hashtableClass  = loadClass(decodeText("")) ))
            || key.equals( mapClass  != null ? mapClass  : (mapClass  = loadClass(decodeText("")) )))
 		{
				// The Hashtable or map key is matched before the class-type branch, so both
				// receive a Java Hashtable.
				return value.coerceToJavaHashtable(value);
		}
        else if ( ! key.isInterface() && ! key.isArray() && ! key.isPrimitive() )
        {
            if ( key.equals( hashMapClass  != null ? hashMapClass  : (hashMapClass  = loadClass(decodeText("")) )) )
            {
                return value.coerceToJavaHashMap(value);
            }
            else if ( key.equals( propertiesClass  != null ? propertiesClass  : (propertiesClass  = loadClass(decodeText("")) )) ) 
            {
                return value.coerceToJavaProperties(value);
            }
            else if ( key.equals( treeMapClass  != null ? treeMapClass  : (treeMapClass  = loadClass(decodeText("")) )) )
            {
                return value.coerceToJavaTreemap(value);
            }

            // Any class key not matched above, including unrelated classes, falls back to a Java
            // Hashtable.
            return value.coerceToJavaHashtable(value);
        }
        else if (key.equals( janetHashtableClass  != null ? janetHashtableClass  : (janetHashtableClass  = loadClass(decodeText("")) ))) 
        {
            // The Janet Hashtable key receives the original object, not a copy.
            return value;
        }

        // Interface, array or primitive keys other than those matched above get null, which
        // verifyParameterTypes stores over the argument.
        return null;
    }


	/**
	 * Parses a string for a wrapper or primitive target, so parseValue(int.class, "42") gives
	 * Integer 42 and parseValue(boolean.class, "TRUE") gives Boolean true; the Boolean(String)
	 * constructor gives true only for "true" in any case. Bad numeric text throws
	 * NumberFormatException, the character branch takes only the first character, and other types
	 * get the string back unchanged.
	 */
	public static Object parseValue (Class type, String value)
	{
		if (type.equals (integerClass  != null ? integerClass  : (integerClass  = loadClass(decodeText("")) )) || type.equals( int.class )) return new Integer (value);
		else if (type.equals (floatClass  != null ? floatClass  : (floatClass  = loadClass(decodeText("")) )) || type.equals (float.class)) return new Float(value);
		else if (type.equals (doubleClass  != null ? doubleClass  : (doubleClass  = loadClass(decodeText("")) )) || type.equals (double.class)) return new Double(value);
		else if (type.equals (byteClass  != null ? byteClass  : (byteClass  = loadClass(decodeText("")) )) || type.equals (byte.class)) return new Byte(value);
		else if (type.equals (longClass  != null ? longClass  : (longClass  = loadClass(decodeText("")) )) || type.equals (long.class)) return new Long(value);
		else if (type.equals (shortClass  != null ? shortClass  : (shortClass  = loadClass(decodeText("")) )) || type.equals (short.class)) return new Short(value);
		else if (type.equals (characterClass  != null ? characterClass  : (characterClass  = loadClass(decodeText("")) )) || type.equals (char.class)) return new Character (value.charAt(0));
		else if (type.equals (booleanClass  != null ? booleanClass  : (booleanClass  = loadClass(decodeText("")) )) || type.equals (boolean.class)) return new Boolean (value);
		// Reached for every type not matched above, so the caller receives the original String.
		return value;
	}


	/**
	 * Returns the text before the first comma, so "A, B, C" gives "A"; a name with no comma raises
	 * RemoteException with the name appended to the message.
	 */
	public static String beforeComma (String name) throws RemoteException
	{
		int start = name.indexOf (',');
		if (start >= 0) return name.substring (0, start);
		else throw new RemoteException (decodeText("") + name);
	}

	/**
	 * Removes the decoded prefix when present and returns any other name unchanged; despite its
	 * throws clause, nothing here raises RemoteException.
	 */
	public static String stripPrefix (String name) throws RemoteException
	{
		if (name.startsWith (decodeText("")))
		{
			return name.substring(decodeText("") .length());
		}
		else return name;
	}

	/**
	 * Returns the field between the first two commas, skipping the comma and one following
	 * character, so "A, B, C" has start 1 and end 4 and gives "B". Fewer than two commas raise
	 * RemoteException.
	 */
	public static String betweenCommas (String name) throws RemoteException
	{
		int start = name.indexOf (',');
		int end = name.indexOf (',', start + 1);
		if (start >= 0 && end >= 0) return name.substring (start + 2, end);
		else throw new RemoteException (decodeText("") + name);
	}


	/**
	 * Same two-way split as qualifyName, but on the whole type text: special names get only the
	 * prefix, others the prefix, type and name.
	 */
	public static String withPrefix (String name, String type)
	{
		return isSpecialName(type) ?  decodeText("") + type :  decodeText("")+ type+  "" + name;
	}


	/**
	 * Walks the superclass chain of type from the nearest parent upward, stopping before rootClass
	 * or objectClass, and qualifies each with getQualifiedName. The cache is keyed by type only,
	 * so later calls with a different name get the array built on the first call.
	 */
	public static String[] getSuperclassNames (Class type, String name) throws RemoteException
	{
		String [] result = (String[]) superNameCache.get(type);
		if (result == null)
		{
			Vector superclassNames = new Vector();
			Class key = type.getSuperclass ();
			while(true)
			{
				// The chain stops at the first of a null superclass, rootClass or objectClass, so
				// neither of those two classes is ever listed.
				if (key == null || key.equals( rootClass  != null ? rootClass  : (rootClass  = loadClass(decodeText("")) )) || key.equals ( objectClass  != null ? objectClass  : (objectClass  = loadClass(decodeText("")) ) )) break;
				superclassNames.add (getQualifiedName (key, stripQualifier (name)) );
				key = key.getSuperclass();
			}

			result = (String[]) superclassNames.toArray (new String[0]);
			superNameCache.put (type, result);
		}

		return result;
	}


	/**
	 * Same walk as getSuperclassNames without naming or caching: for C extends B extends A extends
	 * Object the result is {B, A}, and a direct subclass of Object gives an empty array.
	 */
	public static Class[] getSuperclasses ( Class type) throws RemoteException
	{
		Vector result = new Vector();
		Class key = type.getSuperclass ();
		while(true)
		{
			if (key == null || key.equals( rootClass  != null ? rootClass  : (rootClass  = loadClass(decodeText("")) ))
                || key.equals ( objectClass  != null ? objectClass  : (objectClass  = loadClass(decodeText("")) ) )) break;
			result.add (key);
			key = key.getSuperclass();
		}

		return (Class[]) result.toArray (new Class[0]);
	}


	/**
	 * Keeps the text starting two characters past the position indexOf reports; null passes
	 * through as null.
	 */
	public static String stripQualifier (String qname)
	{
		return qname == null ? null : qname.substring (qname.indexOf ( "") + 2, qname.length());
	}

	/**
	 * Gathers qualified interface names of type and of each superclass listed by getSuperclasses,
	 * depth first and without duplicates, and caches the array per Class. Like getSuperclassNames,
	 * the cache ignores name on later calls.
	 */
	public static String[] getInterfaceNames (Class type, String name) throws RemoteException
	{
		String[] result = (String[]) interfaceNameCache.get(type);
		if (result == null)
		{
			Class[] interfaces = type.getInterfaces();
			Vector interfaceNames = new Vector();
			// Interfaces declared directly on type come first, including their superinterfaces,
			// before any inherited through superclasses.
			collectInterfaces (type, interfaceNames, name);
			Class[] typelist = getSuperclasses (type);
			for (int index = 0; index < typelist.length; index ++ )
			{
				interfaces = typelist [index].getInterfaces();
				for (int iidx = 0; iidx < interfaces.length; iidx++)
				{
					// Called once per interface of the superclass; calls after the first add
					// nothing new because collectInterfaces skips names already in the list.
					collectInterfaces( typelist[index], interfaceNames, name);
				}
			}

			result = (String[]) interfaceNames.toArray (new String[0]);
			interfaceNameCache.put (type, result);
		}

		return result;
	}

	/**
	 * Adds each interface of type, then recurses into its superinterfaces, giving a preorder list.
	 * marshalInterface is skipped together with its own superinterfaces on this path.
	 */
	private static void collectInterfaces (Class type, Vector result, String name) throws RemoteException
	{
		Class[] interfaces = type.getInterfaces();
		for ( int index = 0; index < interfaces.length; index++ )
		{
			if ( ! interfaces[index].equals (marshalInterface  != null ? marshalInterface  : (marshalInterface  = loadClass(decodeText("")) )) )
			{
				String stripped = stripQualifier (name);
				String qn = getQualifiedName (interfaces[index], stripped);
				// Both the add and the recursion depend on the name being new, which also stops
				// the walk from revisiting a shared superinterface.
				if (! result.contains(qn) )
				{
					result.add (qn);
					collectInterfaces (interfaces[index], result, name);
				}
			}
		}
	}

	/**
	 * Types assignable to marshalInterface publish their assembly name in a public static field
	 * read by reflection; all other types are looked up through Janet.getAssembly by class name.
	 */
	public static String getAssemblyName (Class type) throws RemoteException
	{

		if ( (marshalInterface  != null ? marshalInterface  : (marshalInterface  = loadClass(decodeText("")) )).isAssignableFrom (type) )
		{
			try
			{
				// get(null) reads the static field; a missing field, access failure or a
				// non-String value all land in the catch below.
				return (String) type.getField(decodeText("")).get(null);
			}
            catch(Exception ex)
			{
				// Every failure is wrapped in RemoteException, keeping only the text of the
				// original exception.
				throw new RemoteException(decodeText("") + ex.toString());
			}
		}
        else return Janet.getAssembly ( type.getName() );
	}


	/**
	 * Reduces a JVM array name to its element name, maps it through aliasNames or strips the
	 * decoded prefix, and, when check is true, appends array markers for the rank. With check
	 * false only the mapped element name is returned.
	 */
	public static String buildTypeName ( String name, boolean array, boolean check )
	{
		int firstBracket = name.indexOf ('[');
		int lastBracket = name.lastIndexOf ('[');
		int arrayRank = 0;
		if (firstBracket != -1)
		{
			// The rank is the count of leading brackets: "[[Ljava.lang.String;" has brackets at 0
			// and 1, giving rank 2.
			arrayRank = (lastBracket - firstBracket) + 1;
			// An 'L' marks an object element, so the name starts after it and ends at ';': the
			// example above becomes "java.lang.String". For "[[I" there is no 'L' or ';', so the
			// name runs from index 2 to the end and becomes "I".
			int interfaceIndex = name.indexOf ('L');
			if (interfaceIndex != -1) lastBracket = interfaceIndex;
			int startIndex = lastBracket + 1;
			int endIndex = name.indexOf (';');
			if (endIndex == -1) endIndex = name.length();
			name = name. substring (startIndex, endIndex);
		}


		// The alias lookup uses the element name after any array markers are removed.
		String resolved = (String) aliasNames.get (name);
		if (resolved == null)
		{
			if (name. startsWith (decodeText("")))
				resolved = name.substring (decodeText("") .length());
			else
				resolved = name;
		}

		if (!check) return resolved;
		// The array branch appends one opening piece, then arrayRank - 1 further pieces, then a
		// closing piece; the non-array branch appends one decoded piece per rank, so for a rank of
		// 0 it appends nothing.
		if (array)
		{
			resolved += "";
			for (int index = 0; index < arrayRank - 1; index ++) resolved += "";
			resolved += "";
		}
		else
		{
			for (int index = 0; index < arrayRank; index ++) resolved += decodeText("");
		}

		return resolved;
	}


	/**
	 * Returns cached flags for the class name, or computes them once: bit 0x200 for array names,
	 * then 2+8 for pass-by-value types or 2+8+1 for the rest. For example a pass-by-value array
	 * gives 0x200 | 10 = 522, a by-reference non-array class gives 11.
	 */
	public static int getModifiers (Class type)
	{
        int flag = 0;
        String name = type.getName();
        Integer context = (Integer)modifierCache.get(name);
        if ( context == null )
        {
            // JVM array class names contain '[', which is how arrays are detected here without
            // calling isArray.
            if ( name.indexOf('[') != -1 )
			{
				 flag |= 0x200;
			}
			context = (Integer) modifierCache.get(name);
			if ( context == null )
			{
	            // isPassByValue may consult server configuration, so a configuration change after
	            // this point does not reach the flags cached below.
	            flag |= isPassByValue(type) ? 2 + 8 : 2 + 8 + 1;
			}
			else
			{
	            flag |= context.intValue();
			}
            // Stored under the class name, so every later call for that name takes the cached
            // path.
            modifierCache.put(name,  new Integer( flag )) ;
       	}
       	else
       	{
            flag |= context.intValue();
       	}

        return flag;

	}


	/**
	 * Special names map to a fixed decoded result; all other names are loaded with Class.forName
	 * and passed to getAssemblyName, and a failed load becomes RemoteException.
	 */
	public static String toClassName (String name) throws RemoteException
	{
		try
		{
			return isSpecialName(name) ? decodeText("") : getAssemblyName ( Class.forName ( name) );
		}
		catch ( ClassNotFoundException ex )
		{
			throw new RemoteException (decodeText("") + name);
		}
	}

	/**
	 * Returns the text after the last comma without trimming, so "A, B" gives " B" with its
	 * leading space; names with no comma give an empty string, and names with the decoded prefix
	 * get a fixed decoded answer.
	 */
	public static String afterLastComma (String name) throws RemoteException
	{
		if (name. startsWith (decodeText(""))) return decodeText("");
		int idx = name. lastIndexOf(',');
		return idx >= 0 ? name.substring (idx + 1) : "";
	}

	public static String getNamespace (String qname) throws RemoteException
	{
		if (qname. startsWith (decodeText("")))
		{
			return qname.substring (decodeText("") . length());
		}
		int idx = qname.lastIndexOf ('/');
		// The slice starts after the length of the decoded prefix, so this path expects qname to
		// begin with that prefix; with no slash the result is empty.
		if (idx >= 0) return qname.substring (decodeText("") . length(), idx);
		else return "";
	}


	/**
	 * Wraps each type name in a new UnitySerializationHolder whose m_data is the name itself, the
	 * field resolveClass reads back on the receiving side. A null list gives null, and any name
	 * that getTypeStringFor cannot resolve aborts the whole call.
	 */
	public static Type[] toUnityTypes (String [] list) throws RemoteException
	{
        if (list == null) return null;
		Type [] result = new Type[list.length];
		for (int idx = 0; idx < list.length; idx ++ )
		{
			UnitySerializationHolder x = new UnitySerializationHolder();
			x.m_assemName = getTypeStringFor(list[idx], null);
			x.m_unityType = 4;
			x.m_data = list[idx];
			result [idx] = x;
		}

		return result;
	}

	/**
	 * For ordinary classes returns the assembly name, replacing it with assemblyName or extending
	 * it with a decoded default when it holds no comma. Special names get a decoded constant
	 * chosen by the configured remoting version, and any version other than 10 or 11 raises
	 * RemoteException.
	 */
	public static String resolveClassName (Class type, String assemblyName) throws RemoteException
	{
		String name = type.getName();
		if ( ! isSpecialName(name) )
		{
			StringBuffer b = new StringBuffer();
			int idx = name.indexOf('[');
			if (idx >= 0) name.substring(0, idx);
			b.append(getAssemblyName(type));
			// A comma in the assembly text is taken as already complete, so the text is returned
			// as found.
			idx = b.toString().indexOf(',');
			if (idx < 0)
			{
				// A non-null assemblyName replaces the text entirely rather than being appended to
				// it.
				if (assemblyName != null)
				{
					b.delete(0, b.length());
					b.append(assemblyName);
				}
				else b.append( decodeText("") );
			}

			return b.toString();

		}
		else if ( (CommonConfig.getConfig().getRemotingVersion() == CommonConfig.REMOTING_VERSION_10) )
		{
			return decodeText("");
		}
		else if  (CommonConfig.getConfig().getRemotingVersion() == CommonConfig.REMOTING_VERSION_11)
		{
			return decodeText("");
		}
		throw new RemoteException(decodeText(""));
	}

	/**
	 * Same rules as resolveClassName, but starting from a name: the bracket suffix is cut off
	 * before loading, so "Widget[]" is resolved as "Widget", and a name that cannot be loaded
	 * raises RemoteException.
	 */
	public static String getTypeStringFor( String name, String shortName) throws RemoteException
	{
		if (! isSpecialName(name))
		{
			try
			{
				StringBuffer b = new StringBuffer();
				int idx = name.indexOf('[');
				if ( idx >= 0) name = name.substring(0, idx);
				b.append(getAssemblyName(Class.forName(name)));
				idx = b.toString().indexOf(',');
				if (idx < 0)
				{
					if (shortName != null)
					{
						b.delete(0, b.length());
						b.append(shortName);
					}
					else b.append( decodeText("") );
				}

				return b.toString();
			}
			catch (ClassNotFoundException ex)
			{
				throw new RemoteException(decodeText("") + name);
			}
		}
		else if ( (CommonConfig.getConfig().getRemotingVersion() == CommonConfig.REMOTING_VERSION_10) )
		{
			return decodeText("");
		}
		else if  (CommonConfig.getConfig().getRemotingVersion() == CommonConfig.REMOTING_VERSION_11)
		{
			return decodeText("");
		}

		throw new RemoteException(decodeText(""));

	}





	/**
	 * Builds the element name from buildTypeName, a decoded separator and the assembly text from
	 * resolveClassName, storing the result in nameCache. A null assemblyName hands the whole job
	 * to getNamespaceOf, which uses getTypeStringFor instead.
	 */
	public static String getQualifiedName (Class type, String assemblyName) throws RemoteException
	{
		 String name = type.getName();
		 String result;
		 if (assemblyName == null) result = getNamespaceOf (name);
		 else result = (String) nameCache.get(name);
		 if (result == null)
		 {
			 StringBuffer b = new StringBuffer();
			 b.append( buildTypeName (name, false, true ) );
			 b.append(decodeText(""));
			 b.append( resolveClassName(type, assemblyName) );
			 result = b.toString();
			 nameCache.put(type, result);
		 }

		 return result;
	}

	/**
	 * Same construction as getQualifiedName from a class name alone, cached by that name in
	 * nameCache; the assembly part comes from getTypeStringFor with no fallback name.
	 */
	public static String getNamespaceOf (String name) throws RemoteException
	{
		 String result = (String) nameCache.get(name);
		 if (result == null)
		 {
			 StringBuffer b = new StringBuffer();
			 b.append( buildTypeName (name, false, true ) );
			 b.append(decodeText(""));
			 b.append( getTypeStringFor(name, null) );
			 result = b.toString();
			 nameCache.put( name, result );
		 }

		 return result;
	}


	/**
	 * Checks three decoded prefixes in order: the first returns the rest of the name, the second
	 * returns the part between the prefix and the last slash, the third returns an empty string,
	 * and any other name raises RemoteException.
	 */
	public static String isKnownClassName (String name) throws RemoteException
	{
         if ( name . startsWith ( decodeText(""))) {
			  return name.substring(decodeText("").length());
		}
        else {
			 if (name. startsWith (decodeText("")))
			{
				int index = name.lastIndexOf('/');
				return name.substring ( decodeText("") .length(), index);
			}
      		else if (name.startsWith(decodeText("")))
      		{
				return "";
			}
       		else {
				throw new RemoteException(decodeText("") + name);
			}
        }
	}

	/**
	 * Text after the last dot, so "java.util.Vector" gives "Vector"; a name with no dot is
	 * returned unchanged.
	 */
	public static String getSimpleName (String name)
	{
		int idx = name.lastIndexOf('.');
		return idx >= 0 ? name.substring(idx + 1) : name;
	}

    /**
     * Decides whether a class is sent by value. A ServerConfig entry for the class name wins and
     * its negated pass-by-reference setting is cached on every call; otherwise a cached answer is
     * used, and failing that the class is judged by type. Serializable classes pass by value
     * unless a name test matches or they are collections, maps, enumerations or RMI stubs.
     */
    public static boolean isPassByValue (Class type)
    {
		String className = type.getName();
		CommonConfig cc = CommonConfig.getConfig();
		Boolean response = null;
		if ( cc != null )
		{
			ServerConfigMap sm = cc.getServerConfigMap();
			if ( sm != null )
			{
				// Looked up by the full class name, so configuration must name the class exactly
				// as getName returns it.
				ServerConfig ss = sm.getServerConfig(className);
				if ( ss != null )
				{
					boolean result = ss.getPassByReference();
					result = ! result;
					serializableCache. put (className, new Boolean ( result ));
					return result;
				}
				response = (Boolean) serializableCache. get (className);
			}
			else response = (Boolean) serializableCache. get (className);
		}
		else response = (Boolean) serializableCache. get (className);
		// A cached answer, including the preset false entries, is returned without inspecting the
		// class.
		if (response != null) return response.booleanValue();

		boolean result = false;

		if (Serializable.class.isAssignableFrom(type))
		{
			if (className.startsWith ("") || className. endsWith (decodeText("")) || className. endsWith (decodeText("")))
				result = false;
			else if (AbstractCollection.class.isAssignableFrom(type) || AbstractMap.class.isAssignableFrom(type)
				|| Enumeration.class.isAssignableFrom(type) || RemoteStub.class.isAssignableFrom(type))
			{
				// Collections, maps, enumerations and RMI stubs are treated as by reference even
				// though they may be Serializable.
				result = false;
			}
			else result = true;
		}
		else result = false;

		// Non-Serializable classes end here with false, so by reference is the default answer.
		serializableCache. put (className, new Boolean ( result ) );
		return result;
    }

	/**
	 * Tests only the runtime class name of obj; a null obj throws NullPointerException from
	 * getClass.
	 */
	public static boolean isKnownObject ( Object obj )
	{
		return remotableNames.containsKey (obj.getClass().getName());
	}

	public static boolean isKnownClass ( Class type ) 
	{
		return remotableNames.containsKey (type.getName());
	}

	/**
	 * Reports false for the flag shapes getModifiers computes: a low nibble of 11 or 10, or any
	 * bit in 0xF00 such as the 0x200 array bit. Other flags, such as the preset value 7, report
	 * true.
	 */
	public static boolean isValueTypeFlag ( int flag )
	{
        if( (flag & 15) == 11 )
        {
            return ((0 & 1) != 0);
        }
        else if( (flag & 15) == 10 )
        {
            return ((0 & 1) != 0);
        }
        else if( (flag & 3840) != 0 )
        {
            return ((0 & 1) != 0);
        }
        else
        {
            return true;
        }
	}


	/**
	 * Counts array levels of the runtime class: an int[][] gives 2, a non-array gives 0, and an
	 * Object[] gives 1 even when it holds arrays.
	 */
	public static int getArrayRank(Object obj)
	{
		 int rank = 0;
		 Class arr = obj.getClass();
		 while ( arr.isArray() ) { rank ++; arr = arr.getComponentType(); }

		 return rank;
	}

	/**
	 * Returns the length of each nesting level as seen through the first element at every level.
	 */
	public static Integer[] getDimensions ( Object instance) throws RemoteException
	{
		Vector result = new Vector();
		collectDimensions ( instance, result );

		return (Integer[]) result.toArray(new Integer[0]);
	}

	/**
	 * Stops at null, a non-array or an empty array, so new int[3][0] gives {3}; ragged arrays
	 * report only the lengths along element 0.
	 */
	public static void collectDimensions(Object array, Vector list)
	{
		if (array == null)
		{
			return;
		}
		if (!array.getClass().isArray())
		{
			return;
		}
		if ( Array.getLength(array) == 0)
		{
			return;
		}
		list.addElement(new Integer(Array.getLength(array)));
		Object element = Array.get(array, 0);
		collectDimensions(element, list);
	}

	public static void main(String[] args) throws Exception
	{
		int[][] ss = new int[][] { {1,2,3,4,}, {1,2,3,4,}};
		// For the 2 by 4 array above the dimensions come out as {2, 4}; the print shows the array
		// object's default toString, not its elements.
		Integer[] yyy = getDimensions(ss);
		String xa = stripQualifier( decodeText ("") );
		String ya = decodeText ("") + xa;
		System.out.println( yyy.toString() );
	}


	/**
	 * Resolves a class from a name plus an assembly or namespace text in sout, caching under name
	 * + sout. The name is split at '[' so only the base is loaded, the form of sout picks how the
	 * loadable name is built, and any bracket suffix is then applied through the Class overload.
	 */
	public static Class resolveArrayClass ( String name, String sout ) throws RemoteException
	{
		Class result = (Class) classByName.get(name + sout);
		if (result == null)
		{
			String next = null;
			String ___name = name;
			// For "Widget[]" the base becomes "Widget" and next keeps "[]" for the array step
			// below.
			int idx = name.indexOf ('[');
			if (idx >= 0)
			{
				next = name.substring (idx);
				name = name.substring (0, idx);
				result = (Class) classByName.get(name + sout);
			}
			if (result == null)
			{
				// The first form strips its prefix from sout and joins the remainder to name; a
				// name equal to the decoded constant maps straight to objectClass without loading.
				if (sout. startsWith (decodeText("")))
				{
					sout = sout.substring ( decodeText("") .length());
					try
					{
						String ___args = name;
						if (___args.equals(decodeText("") ))
						{
							result = objectClass  != null ? objectClass  : (objectClass  = loadClass(decodeText("")) );
						}
						else
						{
							___args = decodeText("") + sout + "" + name;
							result = Class.forName(___args);
						}
					}
					catch ( ClassNotFoundException ex )
					{
						throw new RemoteException ( ex.toString() );
					}
				}
				else if (sout. startsWith (decodeText("")))
				{
					int iidx = 0;
					sout = sout.substring ( decodeText(""). length() );
					// The second form keeps only the text up to the first slash after its prefix,
					// then joins it to name.
					iidx = sout.indexOf ('/');
					if (iidx >= 0) sout = sout.substring ( 0, iidx );
					try
					{
						result = Class.forName ( sout + "" + name );
					}
					catch ( ClassNotFoundException ex )
					{
						throw new RemoteException ( ex.toString() );
					}
				}
				else if (sout.equals(""))
				{
					// With no qualifier the bare name is tried first and a decoded prefix plus the
					// name second; only when both fail is RemoteException raised.
					try
					{
						result = Class.forName ( name );
					}
					catch ( ClassNotFoundException ex )
					{
						try
						{
							result = Class.forName ( decodeText("") + name );
						}
						catch ( ClassNotFoundException ex2 )
						{
							throw new RemoteException ( ex2. toString() );
						}
					}
				}
				else 
				{
					// Any other qualifier form is rejected, with the qualifier and name in the
					// message.
					throw new RemoteException ( decodeText("") + sout + "" + name );
				}
			}
			// The array class is built only after the base class resolves, so an unresolvable base
			// never reaches the array step.
			if ( next != null ) result = resolveArrayClass (result, next);
			classByName.put(___name + sout, result);
		}

		return result;
	}

	/**
	 * Builds a JVM array name for type and loads it, since Class.forName accepts array classes
	 * only in that descriptor form. Primitive components take their code from primitiveCodes,
	 * others are wrapped around getName.
	 */
	private static Class resolveArrayClass ( Class type, String name ) throws RemoteException
	{
		String arrayName = type.isPrimitive() ? (String) primitiveCodes.get(type.getName()) : "" + type.getName() + "";
		// A comma marks a multi-rank suffix: each comma adds one level and the end adds a final
		// one, so "[,]" gives rank 2 and "[,,]" rank 3.
		int idx = name.indexOf ( ',' );
		if (idx >= 0)
		{
			for (;;)
			{
				if (idx < 0)
				{
					arrayName = "" + arrayName;
					break;
				}
				arrayName = "" + arrayName;
				name = name.substring ( idx + 1 );
				idx = name.indexOf (',');
			}
		}
		else
		{
			// Without commas each '[' adds one level, so "[][]" gives rank 2.
			idx = name.indexOf ('[');
			while (idx >= 0)
			{
				arrayName = "" + arrayName;
				name = name.substring ( idx + 1 );
				idx = name.indexOf ('[');
			}

		}

		try
		{
			// Failure to load the built name becomes RemoteException carrying the original
			// exception text.
			return Class.forName(arrayName);
		}
		catch ( ClassNotFoundException ex )
		{
			throw new RemoteException ( ex. toString() );
		}
	}



	/**
	 * Returns the first public constructor of the named class whose parameter count equals
	 * para.length and whose every parameter passes isAssignable, or null if none does.
	 * getConstructors returns constructors in no fixed order, so with several matches the one
	 * chosen is not fixed.
	 */
	public static Constructor findConstructor (String type, Class[] para) throws ClassNotFoundException 
	{
		Constructor result = null;

		Constructor[] array = Class.forName(type).getConstructors();
		if ( array != null )
		{
			for (int i = 0; i < array.length; i++)
			{
				Class [] y = array[i].getParameterTypes();
				// getParameterTypes returns an array, never null, so a null para matches no
				// constructor and the method returns null.
				if (y == null && para == null) return array[i];
				else if (y == null || para == null) continue;
				// An empty para matches a no-argument constructor: the counts are equal and the
				// loop below never runs, leaving limit at 1.
				int limit = y.length == para.length ? 1 : 0;
				if (limit != 0)
				{
					for (int p = 0; p < y.length; p++)
					{
						boolean condition = isAssignable ( y[p], para[p] );
						if (condition) limit = 1;
						else { limit = 0; break; }
					}
				}
				if (limit == 0) continue;
				else return array[i];
			}
		}

		return result;
	}



    /**
     * Matches only exact equality plus a fixed symmetric table: the hashtable class against the
     * map, hash map, tree map and properties classes, and the vector class against the list,
     * collection and linked list classes. No inheritance is checked, so a subclass passed for its
     * superclass gives false.
     */
    public static boolean isAssignable(Class key, Class type)
    {
        if (key.equals(type)) return true;
        boolean result = false;
        if (key.equals(hashtableClass != null ? hashtableClass : (hashtableClass = loadClass(decodeText("")) ) )) 
        {
            if (type.equals ( mapClass  != null ? mapClass  : (mapClass  = loadClass(decodeText("")) ) ))
            {
                return true;
            }
            else if ( type.equals ( hashMapClass  != null ? hashMapClass  : (hashMapClass  = loadClass(decodeText("")) ) ) ) 
            {
                return true;
            }
            else if ( type.equals ( treeMapClass  != null ? treeMapClass  : (treeMapClass  = loadClass(decodeText("")) ) ) ) 
            {
                return true;
            }
            else if ( type.equals( propertiesClass  != null ? propertiesClass  : (propertiesClass  = loadClass(decodeText("")) )) )
            {
                return true;
            }
            return result;
        }
        // The reverse direction of the table above, so the relation holds whichever argument is
        // the hashtable class.
        if (type.equals ( hashtableClass  != null ? hashtableClass  : (hashtableClass  = loadClass(decodeText("")) ) ))
        {
            if ( key.equals (mapClass != null ? mapClass : (mapClass = loadClass(decodeText("")) ) ) )
            {
                return true;
            }
            else if ( key.equals ( hashMapClass  != null ? hashMapClass  : (hashMapClass  = loadClass(decodeText("")) ) ) )
            {
                return true;
            }
            else if ( key.equals ( treeMapClass  != null ? treeMapClass  : (treeMapClass  = loadClass(decodeText("")) ) ) )
            {
                return true;
            }
            else if ( key.equals( propertiesClass != null ? propertiesClass : (propertiesClass = loadClass(decodeText("")) ) ) )
            {
                return true;
            }
            return result;
        }
        // Vector matches are checked only after both hashtable cases, and each of these blocks
        // returns, so at most one block decides the answer.
        if ( key.equals ( vectorClass != null ? vectorClass : (vectorClass = loadClass(decodeText("")) ) ) )
        {
            if ( type.equals ( listInterface  != null ? listInterface  : (listInterface  = loadClass(decodeText("")) ) ) )
            {
                return true;
            }
            if ( type.equals ( collectionClass  != null ? collectionClass  : (collectionClass  = loadClass(decodeText("")) ) ) )
            {
                return true;
            }
            if ( type.equals ( linkedListClass  != null ? linkedListClass  : (linkedListClass  = loadClass(decodeText("")) ) ) )
            {
                return true;
			}
            return result;
        }
        if ( type.equals ( vectorClass  != null ? vectorClass  : (vectorClass  = loadClass(decodeText("")) ) ) )
        {
            if ( key.equals ( listInterface  != null ? listInterface  : (listInterface  = loadClass(decodeText("")) ) ) )
            {
                return true;
            }
            if ( key.equals ( collectionClass  != null ? collectionClass  : (collectionClass  = loadClass(decodeText("")) ) ) )
            {
                return true;
            }
            if ( key.equals ( linkedListClass  != null ? linkedListClass  : (linkedListClass  = loadClass(decodeText("")) ) ) )
            {
                return true;
			}
        }

        // Pairs outside the table, including related classes, fall through to false.
        return result;
    }



	public static void verifyParameterTypes ( Class[] key , Class[] tpara)
	{
        if ( key == null ) return;
		if ( tpara == null ) return;
        if ( key.length != tpara.length ) return;
		for (int ___i = 0; ___i < key.length; ___i++)
		{
		}

	}



	/**
	 * Turns a missing class into NoClassDefFoundError; being an Error it needs no throws clause at
	 * the many lazy-load sites, and during static initialization it leaves the class unusable.
	 */
	static Class loadClass ( String name )
	{
		try
		{
			return Class.forName (name);
		}
		catch ( ClassNotFoundException ex )
		{
			throw new NoClassDefFoundError (ex.getMessage());
		}
	}


	/**
	 * Applies the key by position, so the same key character falls on indexes 0, 5, 10 and so on.
	 * Because XOR with the same key undoes itself, running the result through again returns the
	 * input; each call allocates a new array and String.
	 */
	private static String decodeText (String text)
	{
		char[] temp = text.toCharArray();
		int m = temp.length;
		int p = 0;
		// every character is xor-ed with a five-character rolling key
		do
		{
			temp[p] ^= (p%5 == 0 ? '{' : p%5 == 1 ? 's' : p%5 == 2 ? '_' : p%5 == 3 ?')' : 'm');
			p++;
		}
		while (p < m);
		return new String(temp);
	}


}
