/*
 * Declares a subclass of this package's Hashtable that adds a _table reference to another
 * Hashtable and overrides nothing. All Map calls therefore run against the instance's own lazily
 * built backing table, not against _table. Its static initializer registers the class with
 * SerializationRegistry as System.Collections.Hashtable+SyncHashtable. The class object is
 * resolved by name through loadClass only while ArrayList.fastPathFlag is false and none is
 * cached.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.System.Runtime.Serialization.IDeserializationCallback;
import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.SerializationRegistry;

import java.io.Serializable;

public class Hashtable$SyncHashtable extends Hashtable implements Serializable, IDictionary, ICollection, IEnumerable, ISerializable, IDeserializationCallback, ICloneable {
  public Hashtable _table;

  static Class syncHashtableClass;

  // -- register with the serializer under the .NET type name
  static {
     if (!ArrayList.fastPathFlag && syncHashtableClass == null)
        syncHashtableClass = loadClass("com.dorrotor.janet.System.Collections.Hashtable$SyncHashtable");
     // Eleven wire names are mapped to Java names of identical spelling: _table first, then ten
     // more from buckets to m_siInfo. The seven fields inherited from Hashtable are registered
     // separately by that class's own static block.
     SerializationRegistry.registerType("System.Collections.Hashtable+SyncHashtable",
                                        syncHashtableClass,
                                        new String[][]{
                                         {"_table","_table"},
                                         {"buckets","buckets"},
                                         {"count","count"},
                                         {"loadsize","loadsize"},
                                         {"loadFactor","loadFactor"},
                                         {"version","version"},
                                         {"keys","keys"},
                                         {"values","values"},
                                         {"_hcp","_hcp"},
                                         {"_comparer","_comparer"},
                                         {"m_siInfo","m_siInfo"}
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
