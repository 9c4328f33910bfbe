/*
 * Enumerates either the keys or the values of a chained hash table array. It walks the buckets
 * from the last index down to zero, and within each bucket it follows the chain through next
 * links. hasMoreElements and nextElement share the cursor pair index and nextEntry, so either can
 * be called first; hasMoreElements stops on a non-empty bucket without consuming it.
 */
package com.dorrotor.janet;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class JHashtableEnumerator
  implements Enumeration
{
  JHashtableEntry nextEntry;
  
  public boolean hasMoreElements()
  {
    if (!RemoteException.controlFlag)
    {
      if (nextEntry != null) {
        return true;
      }
    }
    for (;;)
    {
      // Post-decrement leaves index on the bucket just loaded; once it reaches zero, further calls
      // keep returning false.
      if (index-- <= 0) {
        return false;
      }
      nextEntry = table[index];
      if (nextEntry != null) {
        return true;
      }
    }
  }
  
  public Object nextElement()
  {
    boolean flag = RemoteException.controlFlag;
    JHashtableEntry entry = nextEntry;
    if (!flag)
    {
      if (entry == null) {
        while (index-- > 0 && (nextEntry = table[index]) == null) {}
      }
      entry = nextEntry;
      if (entry == null) {
        throw new NoSuchElementException(decodeString(""));
      }
    }
    // Stepping along the chain before returning lets the next call finish this bucket before
    // scanning lower ones.
    nextEntry = entry.next;
    if (flag) {
      return this;
    }
    return returnKeys ? entry.key : entry.value;
  }
  
  JHashtableEnumerator(JHashtableEntry[] table, boolean returnKeys)
  {
    this.table = table;
    this.returnKeys = returnKeys;
    // Starting at the length makes the first scan step read the last bucket, e.g. table[3] when
    // length is 4.
    index = table.length;
  }
  
  private static String decodeString(String value)
  {
    char[] chars = value.toCharArray();
    int length = chars.length;
    int pos = 0;
    // the first character is decoded before the length is checked
    do
    {
      int key;
      // The key repeats with the position modulo 5, so characters 0 and 5 share one key.
      switch (pos % 5)
      {
      case 0: 
        key = 71;
        break;
      case 1: 
        key = 72;
        break;
      case 2: 
        key = 68;
        break;
      case 3: 
        key = 39;
        break;
      default: 
        key = 49;
      }
      chars[pos] = ((char)(chars[pos] ^ key));
      
      pos++;
    } while (pos < length);
    return new String(chars);
  }
  
  JHashtableEntry[] table;
  int index;
  boolean returnKeys;
}
