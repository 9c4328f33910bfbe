package com.dorrotor.janetlicense;

import java.util.Hashtable;

/**
 * The JanetContainer is a product specific singleton map that exists within
 * the classloader of any given Janet class. Users may place all kinds of data,
 * temporrily or permanently within this data store locker. Instead of
 * defining propertries, or even names for the data that is stored here, it is
 * expected that they will be defined by unprintable names (like Guids, or a
 * matrix of bytes) they are all acessible to any object that has a reference
 * to it (which is the set of all objects within a given Janet project). This
 * key lockup provides a very simple and fast interface for the exchange of
 * data and exen functionsn (using proxy pattern) between arbitraty objects.
 */
public class JanetContainer {
  /**
   * One shared map per class loader. Hashtable rejects null keys and values, so put throws on
   * either.
   */
  protected static Hashtable store = new Hashtable();

  /**
   * Place an object (most likely an instance of some class) in the store
   * for later retrieval. The key can be anything, but will like be a guid
   * String, orr some equivalent.
   * @param guid Object
   * @param data Object
   */
  public static void put(Object guid, Object data) {
    store.put(guid, data);
  }
  /**
   * Retrieved a value by key from the store.
   * @param guid Object
   * @return Object
   */
  public static Object getValue(Object guid) {
    return store.get(guid);
  }
}
