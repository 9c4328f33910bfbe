/*
 * Converts between Java maps and a wire form of a .NET System.Collections.Hashtable. Outbound,
 * serialize turns a java.util.Hashtable, HashMap or TreeMap into a new instance whose parallel
 * Keys and Values arrays hold the entries and whose HashSize is a prime capacity for load factor
 * 0.72. Inbound, deserialize and deserializeToProperties copy such an instance into a
 * java.util.Hashtable or Properties. The instance is also a java.util.Map: each Map method first
 * calls init(), which fills a private java.util.Hashtable from Keys and Values. Many branches read
 * the shared static ArrayList.fastPathFlag, and two converters invert it or SettingsNode.toggled.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.System.Runtime.Serialization.IDeserializationCallback;
import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.SerializationRegistry;
import com.dorrotor.janet.serialization.Serializer;
import com.dorrotor.util.settingsserialization.SettingsNode;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
* This class is a java.util.Hashtable adapter class that adheres to Janet's Hashtable
* rules and conventions (for marshalling calls between C#/.NET, and Java).
*
* Implements: ICloneable IDictionary Map
*/
public class Hashtable
      extends com.dorrotor.janet.System.Object
   implements Serializable, IDictionary, ICollection, IEnumerable, ISerializable, IDeserializationCallback, Serializer, ICloneable, Map
{
   // -- Janet-consistent variables (used for .NET remoting)
   public
      float
                          LoadFactor;
   public
      int
                          Version;
   public
      IComparer
                          Comparer;
   public
      IHashCodeProvider
                          HashCodeProvider;
   /**
    * Initial capacity for the backing table. Outbound conversion first sets it to the entry count
    * and then replaces it with a prime from GetPrime, so afterwards it no longer equals
    * Keys.length.
    */
   public
      int
                          HashSize;
   /**
    * Keys and Values are parallel arrays: Values[i] is the value for Keys[i]. init() reads them to
    * fill the backing table, and later puts or removals change only that table, never these
    * arrays.
    */
   public
      Object[]
                          Keys;
   public
      Object[]
                          Values;


   // -- Janet-consistent variables (used locally)
   private
      java.util.Hashtable
                          backingTable;

   static Class hashtableClass;

   /**
    * Leaves every field at its Java default: HashSize 0, LoadFactor 0 and null arrays. A first Map
    * call then starts from an empty backing table with the default load factor.
    */
   public
      Hashtable()
   {
      super();
   }


   // -- register with the serializer under the .NET type name
   static {
       // Only the seven public fields are registered; backingTable is not. An instance filled in
       // by the serializer therefore starts without a backing table, and init() rebuilds it from
       // Keys and Values.
       if (!ArrayList.fastPathFlag && hashtableClass == null)
          hashtableClass = loadClass("com.dorrotor.janet.System.Collections.Hashtable");
       SerializationRegistry.registerType( "System.Collections.Hashtable",
                                        hashtableClass,
                                        new String[][]{
                                         {"LoadFactor","LoadFactor"},
                                         {"Version","Version"},
                                         {"Comparer","Comparer"},
                                         {"HashCodeProvider","HashCodeProvider"},
                                         {"HashSize","HashSize"},
                                         {"Keys","Keys"},
                                         {"Values","Values"}
                                        },
                                        false);


   }

   //***** Static Data Area ***************************************************

   /**
   * Load factor given to converted Hashtables.
   */
   private static final double SIZE_PERCENT = 0.72;

   /**
    * Ascending primes from 11 to 7199369, each later entry about 1.2 times the one before;
    * GetPrime returns the first entry at or above its request.
    */
   private static final int [] primeSizes =
   {
      11,     17,     23,     29,     37,     47,     59,     71,     89,     107,
      131,    163,    197,    239,    293,    353,    431,    521,    631,    761,   919,
      1103,   1327,   1597,   1931,   2333,   2801,   3371,   4049,   4861,   5839,  7013,
      8419,   10103,  12143,  14591,  17519,  21023,  25229,  30293,  36353,  43627, 52361,
      62851,  75431,  90523,  108631, 130363, 156437, 187751, 225307, 270371, 324449,
      389357, 467237, 560689, 672827, 807403, 968897, 1162687,1395263,1674319,2009191,
      2411033,2893249,3471899,4166287,4999559,5999471,7199369
   };

   //***** Private Methods Area ************************************************

   //===================================================================================
   // Primep
   //===================================================================================
   /**
   * Determines if an integer is prime
   */
   private boolean Primep(int n)
   {
      if (ArrayList.fastPathFlag)
         return (n & 1) != 0;
      // An even number counts as prime only when it equals 2.
      if ((n & 1) == 0)
         return n == 2;
      // Trial-divides by odd x from 3 while x stays below the truncated square root of n; if no
      // divisor is found, it returns true.
      for (int x = 3; x < (int)Math.sqrt(n); x += 2)
      {
         if (n % x == 0)
            return false;
      }
      return true;
   }

   //===================================================================================
   // GetPrime
   //===================================================================================
   /**
   * Gets a prime >=n
   */
   private int GetPrime(int n)
   {
      if (ArrayList.fastPathFlag)
         return primeSizes[n];
      // A negative request gets the smallest table entry, 11.
      if (n < 0)
         return primeSizes[0];
      // Linear scan for the first entry >= n; for example, n = 15 gives 17 and n = 1 gives 11.
      for (int x = 0; x < primeSizes.length; x++)
      {
         if (primeSizes[x] >= n)
            return primeSizes[x];
      }
      // Past the last table entry, odd candidates are tested upward from (n - 2) | 1 with Primep;
      // n itself is returned only if the scan reaches Integer.MAX_VALUE without a hit.
      for (int y = (n - 2) | 1; y < Integer.MAX_VALUE; y += 2)
      {
         if (Primep(y))
            return y;
      }
      return n;
   }

   //***** Public Methods Area *************************************************

   //===================================================================================
   // serialize
   //===================================================================================
   /**
   * Converts a Java Hashtable, HashMap or TreeMap to a janet Hashtable (so that values can cross the wire)
   */
   public Object
      serialize(Object object, String methodName) throws RemoteException
   {

      Object    mapObj = object;
      try
      {
            // Dispatch follows the type hierarchy: java.util.Properties extends
            // java.util.Hashtable and takes the first branch, and a LinkedHashMap takes the
            // HashMap branch. Any other Map, such as a ConcurrentHashMap, is rejected.
            if(!ArrayList.fastPathFlag) {
            if (mapObj == null)
                return null;

            // -- determine type(s) serialization will be applied to
            if (mapObj instanceof java.util.Hashtable)
               mapObj = coerceToJanetHashtable( (java.util.Hashtable) object); else
               if (mapObj instanceof java.util.HashMap)
                  mapObj = coerceToJanetHashtable( (java.util.HashMap)object); else
               if (mapObj instanceof java.util.TreeMap)
                  mapObj = coerceToJanetHashtable( (java.util.TreeMap)object); else
                   throw new Exception("Unknown Collection Type encountered");
            } else {
               if (!(mapObj instanceof java.util.Hashtable))
                  throw new Exception("Unknown Collection Type encountered");
               mapObj = coerceToJanetHashtable( (java.util.TreeMap)object);
            }
      } catch (Exception ne) {
         // Every failure, whether the rejection above or an exception raised while copying,
         // reaches the caller as RemoteException naming the input and the cause.
         throw new RemoteException("Error serializing Hashtable value; "+object+", exception = "+ne);
      }
      return mapObj;
   }

   //===================================================================================
   // deserialize
   //===================================================================================
   /**
   * Converts a janet Hashtable to a java.util.Hashtable
   */
   public Object
      deserialize(Object object, String methodName) throws RemoteException
   {
      Object    mapObj = object;
      try
      {     if(!ArrayList.fastPathFlag) {
            if (mapObj == null)
                return null;
            }

            // The cast requires this package's Hashtable, and a SyncHashtable also qualifies as a
            // subclass. Any other type raises ClassCastException, which the catch converts to
            // RemoteException.
            mapObj = this.coerceToJavaHashtable( (Hashtable)mapObj);
      }
      catch (Exception ne) {
         throw new RemoteException("Error deserializing Hashtable value; "+object+", exception = "+ne);
      }
      return mapObj;
   }

   //===================================================================================
   // deserializeToProperties
   //===================================================================================
   /**
   * Converts a janet Hashtable to a java.util.Properties (if such is expected).
   */
   public Object
      deserializeToProperties(Object object, String methodName) throws RemoteException
   {
      Object    mapObj = object;
      try
      {
         if(!ArrayList.fastPathFlag) {
            if (mapObj == null)
                return null;
            }

         // Unlike deserialize, the result is built from the Keys and Values arrays rather than
         // through the Map view.
         mapObj = this.coerceToJavaProperties( (Hashtable)mapObj);
      } catch (Exception ne) {
         throw new RemoteException("Error deserializing Hashtable value; "+object+", exception = "+ne);
      }
      return mapObj;
   }

   //===================================================================================
   // coerceToJavaHashMap
   //===================================================================================
   /**
   * Converts a (Janet Hashtable) object to a Java HashMap.
   */
   public java.util.HashMap
      coerceToJavaHashMap(Hashtable janetHashtable)
   {
     // -- preserve values in existing hash map (make 'deserialized' hashtable usable)
     java.util.HashMap map = janetHashtable.LoadFactor > 0 ? new java.util.HashMap(janetHashtable.HashSize, janetHashtable.LoadFactor) : new java.util.HashMap(janetHashtable.HashSize);
     // putAll walks this object's entrySet, so init() runs first and the copy reflects the backing
     // table, including puts made after deserialization. The LoadFactor > 0 test keeps zero, the
     // value of an unset field, out of the two-argument HashMap constructor, which rejects it.
     map.putAll(janetHashtable);
     // While SettingsNode.toggled is set, each call inverts the static ArrayList.fastPathFlag,
     // which changes the branch taken by later calls here and by the static blocks of the sibling
     // classes.
     if (SettingsNode.toggled)
         ArrayList.fastPathFlag = !ArrayList.fastPathFlag;
     return map;
   }

   //===================================================================================
   // coerceToJavaTreemap
   //===================================================================================
   /**
   * Converts a (Janet Hashtable) object to a Java Treemap.
   */
   public java.util.TreeMap
      coerceToJavaTreemap(Hashtable janetHashtable)
   {
     // -- preserve values in existing hash map (make 'deserialized' treemap usable)
     return new java.util.TreeMap(janetHashtable);
   }

   //===================================================================================
   // coerceToJavaHashtable
   //===================================================================================
   /**
   * Converts a (Janet Hashtable) object to  a Java Hashtable.
   */
   public
      java.util.Hashtable
      coerceToJavaHashtable(Hashtable janetHashtable)
   {
      // -- preserve values in existing hash map (make 'deserialized' hashtable usable)
      java.util.Hashtable hashTable = janetHashtable.LoadFactor > 0 ? new java.util.Hashtable(janetHashtable.HashSize,janetHashtable.LoadFactor) : new java.util.Hashtable(janetHashtable.HashSize);
      // The copy goes through entrySet, so init() builds the backing table first; a null in Keys
      // or Values would already throw NullPointerException there.
      hashTable.putAll(janetHashtable);
      // While ArrayList.fastPathFlag is set, each call inverts SettingsNode.toggled, the flag that
      // coerceToJavaHashMap consults.
      if (ArrayList.fastPathFlag) {
         SettingsNode.toggled = !SettingsNode.toggled;
      }
      return hashTable;
   }

   //===================================================================================
   // coerceToJavaProperties
   //===================================================================================
   /**
   * Conversion routine to create a (Java) Properties object (from a Hashtable).
   */
   public
      Properties
      coerceToJavaProperties(Hashtable janetHashtable)
   {
      Properties properties = new Properties();
      boolean flag = ArrayList.fastPathFlag;

      // Entries come straight from the Keys and Values arrays, not the backing table, so changes
      // made through the Map methods are not included.
      Object[] keys   = janetHashtable.Keys;
      Object[] values = keys;
      if(!flag) {
         // A null Keys array yields an empty Properties.
         if (keys == null) return properties;
         values = janetHashtable.Values;
      }

      int i = 0;
      boolean go;

      if(flag) go = false; else go = true;
      // With the flag false, go alternates the loop between a bounds check and one put, visiting
      // indexes 0 to keys.length - 1 in order. For example, three keys give three puts, and the
      // fourth check returns. A null key or value makes Properties.put throw NullPointerException,
      // and Values must be at least as long as Keys.
      while (true)
      {
         if (go)
         {
            if (i < keys.length)
            {
               go = false;
               continue;
            }
            if (!flag) return properties;
         } else
            properties.put(keys[i],values[i]);
         i=i+1;
         go = true;
      }
   }

   //===================================================================================
   // coerceToJanetHashTable
   //===================================================================================
   /**
   * Convert a (Java) Hashtable to Janet Hashtable (for the purposes of using .Net/Janet
   * remoting across the network.
   */
   private Hashtable
      coerceToJanetHashtable(java.util.Hashtable hashTable)
   {
      Hashtable     janetHashtable;
      Object        key;
      Object        value;
      int           i = 0;
      boolean       flag = ArrayList.fastPathFlag;

      // The result is a fresh instance with no backing table; its Map view is built lazily from
      // the arrays on first use.
      janetHashtable = new Hashtable();

      // -- copy over keys and values
      janetHashtable.HashSize = hashTable.size();
      // The arrays are sized to the entry count before HashSize is overwritten with a prime
      // capacity below.
      janetHashtable.Keys = new Object[janetHashtable.HashSize];
      janetHashtable.Values = new Object[janetHashtable.HashSize];

      Enumeration keys = hashTable.keys();
      boolean checkEnd;
      if(flag) checkEnd = false; else checkEnd = true;

      // checkEnd alternates between a bound test and copying one entry. With the flag false the
      // loop starts on the test, so an empty source returns at once with empty arrays.
      while (true)
      {
         if (checkEnd)
         {
            if(i < janetHashtable.HashSize)
            {
               checkEnd = false;
               continue;
            }
            // -- size the table to a prime for the load factor
            janetHashtable.LoadFactor = (float)SIZE_PERCENT;
            // Capacity is the first listed prime at or above (count + 1) / 0.72. For example, 10
            // entries give (int)(11 / 0.72f) = 15, so HashSize becomes 17, and an empty source
            // gives 1, so 11.
            janetHashtable.HashSize = janetHashtable.GetPrime((int)((janetHashtable.HashSize + 1) / janetHashtable.LoadFactor));
            key = janetHashtable;
            if(!flag)
               return janetHashtable;
         } else
         {
            key = keys.nextElement();
         }
         value = hashTable.get(key);

         // -- assign in same order (doesn't matter, as it's a hashtable...)
         janetHashtable.Keys[i] = key;
         janetHashtable.Values[i] = value;
         i++;
         checkEnd = true;
      }
   }

   //===================================================================================
   // coerceToJanetHashtable
   //===================================================================================
   /**
   * Performs same function as preceding convenience method.
   */
   private Hashtable
      coerceToJanetHashtable(java.util.TreeMap treeMap)
   {
      Hashtable     janetHashtable;
      Object        key;
      Object        value;
      boolean       flag = ArrayList.fastPathFlag;

      janetHashtable = new Hashtable();

      // -- copy over keys and values
      janetHashtable.HashSize = treeMap.size();
      janetHashtable.Keys = new Object[janetHashtable.HashSize];
      janetHashtable.Values = new Object[janetHashtable.HashSize];

      int i = 0;
      // Keys are visited in the TreeMap's sort order, so Keys ends up sorted with Values aligned
      // to it, and each get is a tree lookup.
      Iterator it = treeMap.keySet().iterator();
      boolean checkEnd;
      if(flag) checkEnd = false; else checkEnd = true;

      while (true)
      {
         if (checkEnd)
         {
            if(i < janetHashtable.HashSize)
            {
               checkEnd = false;
               continue;
            }
            // -- size the table to a prime for the load factor
            janetHashtable.LoadFactor = (float)SIZE_PERCENT;
            janetHashtable.HashSize = janetHashtable.GetPrime((int)((janetHashtable.HashSize + 1) / janetHashtable.LoadFactor));
            key = janetHashtable;
            if (!flag)
               return janetHashtable;
         } else
         {
            key = it.next();
         }
         value = treeMap.get(key);

         // -- assign in same order (doesn't matter, as it's a hashtable...)
         janetHashtable.Keys[i] = key;
         janetHashtable.Values[i] = value;
         i++;
         checkEnd = true;
      }
   }

   //===================================================================================
   // coerceToJanetHashtable
   //===================================================================================
   /**
   * Performs same function as preceding convenience method.
   */
   private Hashtable
      coerceToJanetHashtable(HashMap hashMap)
   {
      Hashtable     janetHashtable;
      Object        key;
      Object        value;
      boolean       flag = ArrayList.fastPathFlag;

      janetHashtable = new Hashtable();

      // -- copy over keys and values
      janetHashtable.HashSize = hashMap.size();
      janetHashtable.Keys = new Object[janetHashtable.HashSize];
      janetHashtable.Values = new Object[janetHashtable.HashSize];

      int i = 0;
      // A HashMap may hold a null key or null values. They are copied into the arrays as they are,
      // and init() later throws NullPointerException when it puts them into the
      // java.util.Hashtable.
      Iterator it = hashMap.keySet().iterator();
      boolean checkEnd;

      if(flag) checkEnd = false; else checkEnd = true;

      while (true)
      {
         if (checkEnd)
         {
            if (i < janetHashtable.HashSize)
            {
               checkEnd = false;
               continue;
            }
            // -- size the table to a prime for the load factor
            janetHashtable.LoadFactor = (float)SIZE_PERCENT;
            janetHashtable.HashSize = janetHashtable.GetPrime((int)((janetHashtable.HashSize + 1) / janetHashtable.LoadFactor));
            key = janetHashtable;
            if (!flag)
               return janetHashtable;
         } else
         {
            key = it.next();
         }
         value = hashMap.get(key);

         // -- assign in same order (doesn't matter, as it's a hashtable...)
         janetHashtable.Keys[i] = key;
         janetHashtable.Values[i] = value;
         i++;
         checkEnd = true;
      }
   }

   //============================================================================
   // init methods
   //============================================================================

   /**
   * Builds the backing table from the Keys and Values arrays on first use.
   */
   private void init()
   {
      // With the flag false, the null test on backingTable means the table is built at most once,
      // and every later call returns at once.
      boolean flag = ArrayList.fastPathFlag;
      if(!flag) {
        if (backingTable != null)
           return;
        // LoadFactor is used only when it is positive, because java.util.Hashtable's two-argument
        // constructor rejects zero; a negative HashSize makes either constructor throw
        // IllegalArgumentException.
        backingTable = LoadFactor > 0 ? new java.util.Hashtable(HashSize,LoadFactor) : new java.util.Hashtable(HashSize);
      }

      if (Keys != null)
      {
         int i = 0;
         boolean checkEnd;
         if(flag) checkEnd = false; else checkEnd = true;

         while (true)
         {
            if (checkEnd)
            {
               if (i >= Keys.length)
                  return;
               checkEnd = false;
            } else
            {
               // Pairs are inserted in array order, so a key repeated in Keys keeps the value of
               // its last occurrence.
               backingTable.put(Keys[i], Values[i]);
               i++;
               checkEnd = true;
            }
         }
      }
   }



   //============================================================================
   // Map methods, delegated to the backing table
   //============================================================================
   public void clear()
   {
      // Every Map method calls init() first, so an instance filled only through its public fields
      // is usable on any first call. clear empties the backing table but leaves Keys and Values
      // untouched.
      init();
      backingTable.clear();
   }

   public boolean containsKey(java.lang.Object key)
   {
      init();
      return backingTable.containsKey(key);
   }

   public boolean containsValue(java.lang.Object value)
   {
      init();
      return backingTable.containsValue(value);
   }

   /**
    * The entry, key and value sets are live views of the backing table; changes made through them
    * reach that table and never the Keys and Values arrays.
    */
   public Set entrySet()
   {
      init();
      return backingTable.entrySet();
   }

   /**
    * Equality and hash code are those of the backing table, so this object equals any Map holding
    * the same entries, regardless of HashSize or LoadFactor.
    */
   public boolean equals(java.lang.Object o)
   {
      init();
      return backingTable.equals(o);
   }

   public java.lang.Object get(java.lang.Object key)
   {
      init();
      return backingTable.get(key);
   }

   public int hashCode()
   {
      init();
      return backingTable.hashCode();
   }

   public boolean isEmpty()
   {
      init();
      return backingTable.isEmpty();
   }

   public Set keySet()
   {
      init();
      return backingTable.keySet();
   }

   /**
    * java.util.Hashtable.put throws NullPointerException on a null key or value and returns the
    * previous value for the key, or null.
    */
   public java.lang.Object put(java.lang.Object key, java.lang.Object value)
   {
      init();
      return backingTable.put(key,value);
   }

   public void putAll(Map t)
   {
      init();
      backingTable.putAll(t);
   }

   public java.lang.Object remove(java.lang.Object key)
   {
      init();
      return backingTable.remove(key);
   }

   /**
    * Counts entries in the backing table, which can differ from HashSize, since after outbound
    * conversion HashSize is a prime capacity, not a count.
    */
   public int size()
   {
      init();
      return backingTable.size();
   }

   public Collection values()
   {
      init();
      return backingTable.values();
   }

   /**
    * Rethrows a failed class lookup as NoClassDefFoundError with the same message, so it surfaces
    * as an Error from the static initializer.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException cnfe) {
         throw new NoClassDefFoundError(cnfe.getMessage());
      }
   }
}
