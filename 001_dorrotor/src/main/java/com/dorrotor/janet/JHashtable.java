package com.dorrotor.janet;

/**
 * A hash table keyed by object identity, so that equal but distinct objects get their own
 * entries (the SOAP formatter numbers each object it writes once).
 */
public class JHashtable {
  private JHashtableEntry[] table = new JHashtableEntry[101];
  private int count;

  public synchronized Object get(Object key) {
    int hash = System.identityHashCode(key);
    // The mask clears the sign bit, since an identity hash may be negative and a negative index
    // would throw.
    for (JHashtableEntry e = table[(hash & 0x7FFFFFFF) % table.length]; e != null; e = e.next) {
      if (e.hash == hash && e.key == key) {
        return e.value;
      }
    }
    // Null both for a missing key and for a key stored with a null value.
    return null;
  }

  public synchronized Object put(Object key, Object value) {
    int hash = System.identityHashCode(key);
    int index = (hash & 0x7FFFFFFF) % table.length;
    for (JHashtableEntry e = table[index]; e != null; e = e.next) {
      if (e.hash == hash && e.key == key) {
        Object old = e.value;
        e.value = value;
        return old;
      }
    }
    // Grows once count reaches three quarters of the buckets. With 101 buckets, adding a key at
    // count 75 grows the table to 203.
    if (count >= table.length * 3 / 4) {
      rehash();
      // The bucket must be recomputed because the table length changed.
      index = (hash & 0x7FFFFFFF) % table.length;
    }
    JHashtableEntry e = new JHashtableEntry();
    e.hash = hash;
    e.key = key;
    e.value = value;
    e.next = table[index];
    table[index] = e;
    count++;
    return null;
  }

  private void rehash() {
    JHashtableEntry[] old = table;
    table = new JHashtableEntry[old.length * 2 + 1];
    for (int i = 0; i < old.length; i++) {
      for (JHashtableEntry e = old[i]; e != null; ) {
        // Saved first, since relinking overwrites e.next.
        JHashtableEntry next = e.next;
        int index = (e.hash & 0x7FFFFFFF) % table.length;
        e.next = table[index];
        table[index] = e;
        e = next;
      }
    }
  }
}
