/*
 * Keeps string entries in insertion order in two parallel Vectors, so entry i is the pair keys[i]
 * and values[i]. Entries can be reached by index or by key. Lookup by key is a case-insensitive
 * linear scan that stops at the first match. set and put overwrite that first match or append a
 * new pair, while append always adds a pair, so duplicate keys can exist.
 */
package com.dorrotor.util.http;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A dictionary-of-strings that keeps items in the order they were added.
 * It can also store duplicate keys. Thus items can be accessed either
 * by index or by key.
 */
public class OrderedDictionary extends Dictionary
{
    /**
     * Every mutating method changes keys and values together, so the two Vectors always have the
     * same length.
     */
    Vector keys;
    Vector values;

    public OrderedDictionary()
    {
        this.keys   = new Vector();
        this.values = new Vector();
    }

    public int size()
    {
        return keys.size();
    }

    public boolean isEmpty()
    {
        return keys.isEmpty();
    }

    public Enumeration keys()
    {
        return keys.elements();
    }

    public Enumeration elements()
    {
        return values.elements();
    }

    public String keyAt(int index) throws IndexOutOfBoundsException
    {
        return(String)keys.elementAt(index);
    }

    public String valueAt(int index) throws IndexOutOfBoundsException
    {
        return(String)values.elementAt(index);
    }

    public String getValue(String key)
    {
        // Because the scan ignores case, getValue("content-length") finds an entry stored as
        // "Content-Length". When a key is duplicated, only the first value is returned.
        int index = indexOfKey(key);
        return (index >= 0) ? (String)values.elementAt(index) : null;
    }

    public Object get(Object key)
    {
        // The cast means a key that is not a String throws ClassCastException.
        return getValue((String)key);
    }

    public void setValueAt(int index, String value)
    {
        values.setElementAt(value, index);
    }

    public void set(String key, String value)
    {
        int index = indexOfKey(key);
        if (index >= 0) {
            // An overwrite keeps the stored key's spelling and position, and any later duplicates
            // are left unchanged.
            values.setElementAt(value, index);
        } else {
            keys.addElement(key);
            values.addElement(value);
        }
    }

    public Object put(Object k, Object v)
    {
        String key   = (String)k;
        String value = (String)v;
        int index = indexOfKey(key);
        if (index >= 0) {
            // put behaves like set but returns the value it replaced, or null when it appended a
            // new pair.
            Object oldValue = values.elementAt(index);

            values.setElementAt(value, index);
            return oldValue;
        }
        else {
            keys.addElement(key);
            values.addElement(value);
            return null;
        }
    }

    // Adds the specified entry to the dictionary (no check for dupes)
    public void append(String key, String value)
    {
            keys.addElement(key);
            values.addElement(value);
    }

    // Removes the first entry associated with the specified key
    public void removeKey(String key)
    {
        int index = indexOfKey(key);
        if (index >= 0) {
            // Only the first matching entry is removed, so later duplicates remain.
            removeAt(index);
        }
    }

    public void removeAt(int index)
    {
        keys.removeElementAt(index);
        values.removeElementAt(index);
    }

    public Object remove(Object k)
    {
        int index = indexOfKey((String)k);
        if (index >= 0) {
            Object prev = values.elementAt(index);
            removeAt(index);
            return prev;
        } else {
            return null;
        }
    }

    public void clear()
    {
        keys.setSize(0);
        values.setSize(0);
    }

    ///////////////////////////////////////////////////////////////////////

    // Case-insensitive lookup of the first matching key
    private int indexOfKey(String key)
    {
        int count = keys.size();
        for (int i = 0; i < count; i++) {
            // A null key throws NullPointerException here.
            if (key.equalsIgnoreCase((String)keys.elementAt(i))) {
                return i;
            }
        }
        return -1;
    }

    // Formats the entries as {key=value, ...}
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        s.append('{');
        int count = keys.size();
        for (int i = 0; i < count; i++) {
            s.append(keyAt(i)).append('=').append(valueAt(i)).append(", ");
        }
        // Removes the trailing ", " left by the loop. For example, one entry a=b builds "{a=b, ",
        // which becomes "{a=b}". An empty dictionary leaves just "{", which has length 1, so it
        // skips the trim and ends as "{}".
        if (s.length() > 1) {
            s.setLength(s.length() - 2);
        }
        s.append('}');
        return s.toString();
    }
}
