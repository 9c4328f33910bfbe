/*
 * Declares a serializable record of an enumerator's position over a Hashtable: the table, a bucket
 * index, a version, a current flag, a return-type code, and the current key and value, all as
 * public fields. A static initializer registers the class with SerializationRegistry under
 * System.Collections.Hashtable+HashtableEnumerator. It maps each of the seven fields to a wire
 * field of the same name. The class object is looked up by name only while ArrayList.fastPathFlag
 * is false and none is cached.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class Hashtable$HashtableEnumerator extends com.dorrotor.janet.System.Object implements Serializable, IDictionaryEnumerator, IEnumerator, ICloneable {
  public Hashtable hashtable;
  public int bucket;
  public int version;
  public boolean current;
  public int getObjectRetType;
  public Object currentKey;
  public Object currentValue;

  static Class hashtableEnumeratorClass;

  // -- register with the serializer under the .NET type name
  static {
     if (!ArrayList.fastPathFlag && hashtableEnumeratorClass == null)
        hashtableEnumeratorClass = loadClass("com.dorrotor.janet.System.Collections.Hashtable$HashtableEnumerator");
     SerializationRegistry.registerType("System.Collections.Hashtable+HashtableEnumerator",
                                        hashtableEnumeratorClass,
                                        new String[][]{
                                         {"hashtable","hashtable"},
                                         {"bucket","bucket"},
                                         {"version","version"},
                                         {"current","current"},
                                         {"getObjectRetType","getObjectRetType"},
                                         {"currentKey","currentKey"},
                                         {"currentValue","currentValue"}
                                        },
                                        false);
  }

  /**
   * Resolves a class by its fully qualified name and rethrows ClassNotFoundException as
   * NoClassDefFoundError with the same message, so a failed lookup in the static initializer
   * surfaces as an Error.
   */
  static Class loadClass(String className) {
     try {
        return Class.forName(className);
     } catch (ClassNotFoundException cnfe) {
        throw new NoClassDefFoundError(cnfe.getMessage());
     }
  }
}
