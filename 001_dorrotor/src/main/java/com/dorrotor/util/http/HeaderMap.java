/*
 * Stores HTTP header name/value pairs in two parallel vectors kept at equal length, so index i in
 * one matches index i in the other. Lookups by name scan in order, ignore letter case and take the
 * first match; set and put replace that match's value or append a new pair, while addValue always
 * appends. Positional getters, setValueAt and removeAt use the same indices, and each removal
 * shifts both vectors together.
 */
package com.dorrotor.util.http;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

public class HeaderMap extends Dictionary {

    /**
     * Every change must touch both vectors at the same index; editing only one would misalign
     * every later pair.
     */
    Vector names = new Vector(), values = new Vector();

    public int size() {
	return names.size();
    }

    public boolean isEmpty() {
	return names.isEmpty();
    }

    public Enumeration keys() {
	return names.elements();
    }

    public Enumeration elements() {
	return values.elements();
    }

    public String getKey(int i) throws IndexOutOfBoundsException {
	return (String) names.elementAt(i);
    }

    public String getValueAt(int i) throws IndexOutOfBoundsException {
	return (String) values.elementAt(i);
    }

    public String findValue(String key) {
	// Only the first case-insensitive match is read, so later duplicates added by addValue stay
	// hidden from lookups.
	int idx = indexOfKey(key);
	if (idx >= 0) {
	    return (String) values.elementAt(idx);
	} else {
	    return null;
	}
    }

    public Object get(Object key) {
	return findValue((String) key);
    }

    public void setValueAt(int idx, String value) {
	values.setElementAt(value, idx);
    }

    public void set(String key, String value) {
	int idx = indexOfKey(key);
	if (idx >= 0) {
	    values.setElementAt(value, idx);
	} else {
	    names.addElement(key);
	    values.addElement(value);
	}
    }

    public Object put(Object key, Object value) {
	String name = (String) key;
	String text = (String) value;
	int idx = indexOfKey(name);
	if (idx >= 0) {
	    // Following the Dictionary contract, the replaced value is returned, or null when the name
	    // was new.
	    Object rv = values.elementAt(idx);
	    values.setElementAt(text, idx);
	    return rv;
	} else {
	    names.addElement(name);
	    values.addElement(text);
	    return null;
	}
    }

    public void addValue(String key, String value) {
	// No lookup is done here, so adding "Set-Cookie" twice leaves two entries and size() counts
	// both.
	names.addElement(key);
	values.addElement(value);
    }

    public void removeValue(String key) {
	int idx = indexOfKey(key);
	if (idx >= 0) removeAt(idx);
    }

    public void removeAt(int idx) {
	names.removeElementAt(idx);
	values.removeElementAt(idx);
    }

    public Object remove(Object key) {
	int idx = indexOfKey((String) key);
	if (idx >= 0) {
	    Object rv = values.elementAt(idx);
	    removeAt(idx);
	    return rv;
	} else {
	    return null;
	}
    }

    public void clearAll() {
	// Setting both sizes to zero empties the lists and keeps them aligned.
	names.setSize(0);
	values.setSize(0);
    }

    private int indexOfKey(String name) {
	for (int i = 0, size = names.size(); i < size; i++) {
	    // A null name throws NullPointerException once any entry exists; on an empty map the loop
	    // is skipped and -1 is returned.
	    if (name.equalsIgnoreCase((String) names.elementAt(i)))
		return i;
	}
	return -1;
    }

    public String toString() {
	StringBuffer buf = new StringBuffer();
	buf.append('{');
	for (int i = 0, size = names.size(); i < size; i++) {
	    buf.append(getKey(i));
	    buf.append('=');
	    buf.append(getValueAt(i));
	    buf.append(unscramble(""));
	}
        if (buf.length()>1) buf.setLength(buf.length()-2);
	buf.append('}');
	return buf.toString();
    }

    // Decodes an XOR-scrambled string literal.

    private static String unscramble(String s) {
	final int xormasks[] = { 0x5e, 0x52, 0x03, 0x75, 0x69 };
	final int xormaskn = 5;
	char chars[] = s.toCharArray();
	int len = chars.length
           ;
	int i=0; 
        do {
	    chars[i] ^= xormasks[i % xormaskn];
	    ++i;
        } while (i<len);
	return new String(chars);
    }
}
