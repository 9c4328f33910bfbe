/*
 * Holds one reference to a Hashtable and registers the class with SerializationRegistry as
 * System.Collections.Hashtable+KeyCollection, mapping its single field, _hashtable, to the same
 * wire name. The static initializer resolves the class by name through loadClass only while
 * ArrayList.fastPathFlag is false and no class is cached yet. loadClass turns a missing class into
 * NoClassDefFoundError.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class Hashtable$KeyCollection extends com.dorrotor.janet.System.Object implements Serializable, ICollection, IEnumerable {
  public Hashtable _hashtable;

  static Class keyCollectionClass;

  // -- register with the serializer under the .NET type name
  static {
     if (!ArrayList.fastPathFlag && keyCollectionClass == null)
        keyCollectionClass = loadClass("com.dorrotor.janet.System.Collections.Hashtable$KeyCollection");
     SerializationRegistry.registerType("System.Collections.Hashtable+KeyCollection",
                                        keyCollectionClass,
                                        new String[][]{
                                         {"_hashtable","_hashtable"}
                                        },
                                        false);
  }

  static Class loadClass(String className) {
     try {
        return Class.forName(className);
     } catch (ClassNotFoundException cnfe) {
        throw new NoClassDefFoundError(cnfe.getMessage());
     }
  }
}
