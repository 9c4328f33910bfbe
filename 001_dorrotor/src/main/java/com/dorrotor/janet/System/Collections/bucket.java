/*
 * Holds one slot's key, value and an int named hash_coll as public fields, with an empty
 * no-argument constructor. The static initializer registers the class with SerializationRegistry
 * under System.Collections.Hashtable+bucket, mapping all three fields to wire fields of the same
 * name. The class object is resolved by name only while ArrayList.fastPathFlag is false and none
 * is cached.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ValueType;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class bucket extends ValueType implements Serializable {
  public Object key;
  public Object val;
  public int hash_coll;

  static Class bucketClass;

  public  bucket(){
  }

  // -- register with the serializer under the .NET type name
  static {
     if (!ArrayList.fastPathFlag && bucketClass == null)
        bucketClass = loadClass("com.dorrotor.janet.System.Collections.bucket");
     SerializationRegistry.registerType("System.Collections.Hashtable+bucket",
                                        bucketClass,
                                        new String[][]{
                                         {"key","key"},
                                         {"val","val"},
                                         {"hash_coll","hash_coll"}
                                        },
                                        false);
  }

  /**
   * Rethrows a failed class lookup as NoClassDefFoundError carrying the original message.
   */
  static Class loadClass(String className) {
     try {
        return Class.forName(className);
     } catch (ClassNotFoundException cnfe) {
        throw new NoClassDefFoundError(cnfe.getMessage());
     }
  }
}
