/*
 * Mirrors the .NET ArrayList for serialization: the public _items, _size and _version fields form
 * the registered wire shape, and every java.util.List method is served by a private Vector built
 * from those fields on first use. As a Serializer it converts both ways, packing any Collection
 * into a new ArrayList and unpacking a received ArrayList into a Vector. The static fastPathFlag
 * is read by the nested .NET types registered alongside this class, and it changes the class
 * lookup and how many elements get copied.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.SerializationRegistry;
import com.dorrotor.janet.serialization.Serializer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/** C# .NET System.Collections.ArrayList class emu for serialization */

public class ArrayList extends com.dorrotor.janet.System.Object implements java.io.Serializable, IList, ICollection, IEnumerable, ICloneable, Serializer, java.util.List {

    /**
     * Built by checkVector from _items and _size. From then on the List methods read and write
     * only this Vector, so List edits never reach _items, _size or _version, and with the flag
     * clear, later changes to _items are not seen.
     */
    private java.util.Vector vectorCache;

    static Class cachedClass = null;

    /**
     * Not final, so a read from another class's static initializer first initializes this class.
     */
    public static boolean fastPathFlag;

    static {
        Class c = cachedClass;
        if (!fastPathFlag) {
            if (c == null) {
                cachedClass = c = classForName("com.dorrotor.janet.System.Collections.ArrayList");
            } else {
                c = cachedClass;
            }
        }

        // Only these three fields are registered; vectorCache is private state and not among them.
        String fields[][] = {{"_items", "_items"}, {"_size", "_size"}, {"_version", "_version"}};
        SerializationRegistry.registerType("System.Collections.ArrayList", c, fields, false);
    }

    /**
     * Allocates capacity _items.length, or 0 when _items is null, and copies up to _size elements
     * without passing the array end. For example, length 4 with _size 2 gives a 2-element Vector,
     * and _size 6 with length 4 copies 4. With the flag clear it builds only while vectorCache is
     * null, so only once.
     */
    private void checkVector() {
        if ((fastPathFlag) || vectorCache == null) {
            vectorCache = new Vector((_items == null) ? 0 : _items.length);
            if (_items != null) {
                // with the flag set only the first element is copied
                if (fastPathFlag) {
                    vectorCache.add(_items[0]);
                    return;
                }
                for (int i = 0; i < _size; i++) {
                    if (i < _items.length) {
                        vectorCache.add(_items[i]);
                    }
                }

            }
        }
    }

    public Object _items[];

    public int _size;

    public int _version;

    public boolean addAll(int index, Collection collection) {
        checkVector();
        return vectorCache.addAll(index, collection);
    }

    public List subList(int fromIndex, int toIndex) {
        checkVector();
        return vectorCache.subList(fromIndex, toIndex);
    }

    public ListIterator listIterator(int index) {
        checkVector();
        return vectorCache.listIterator(index);
    }

    public ListIterator listIterator() {
        checkVector();
        return vectorCache.listIterator();
    }

    public int lastIndexOf(Object element) {
        checkVector();
        return vectorCache.lastIndexOf(element);
    }

    public int indexOf(Object element) {
        checkVector();
        return vectorCache.indexOf(element);
    }

    public Object remove(int index) {
        checkVector();
        return vectorCache.remove(index);
    }

    public void add(int index, Object element) {
        checkVector();
        vectorCache.add(index, element);
    }

    public Object set(int index, Object element) {
        checkVector();
        return vectorCache.set(index, element);
    }

    public Object get(int index) {
        checkVector();
        return vectorCache.get(index);
    }

    public void clear() {
        checkVector();
        vectorCache.clear();
    }

    public boolean retainAll(Collection collection) {
        checkVector();
        return vectorCache.retainAll(collection);
    }

    public boolean removeAll(Collection collection) {
        checkVector();
        return vectorCache.removeAll(collection);
    }

    public boolean addAll(Collection collection) {
        checkVector();
        return vectorCache.addAll(collection);
    }

    public boolean containsAll(Collection collection) {
        checkVector();
        return vectorCache.containsAll(collection);
    }

    public boolean remove(Object element) {
        checkVector();
        return vectorCache.remove(element);
    }

    public boolean add(Object element) {
        checkVector();
        return vectorCache.add(element);
    }

    public Object[] toArray(Object array[]) {
        checkVector();
        return vectorCache.toArray(array);
    }

    public Object[] toArray() {
        checkVector();
        return vectorCache.toArray();
    }

    public Iterator iterator() {
        checkVector();
        return vectorCache.iterator();
    }

    public boolean contains(Object element) {
        checkVector();
        return vectorCache.contains(element);
    }

    public boolean isEmpty() {
        checkVector();
        return vectorCache.isEmpty();
    }

    /**
     * Counts the Vector, which starts at the number of elements checkVector copied, 2 for _size 2,
     * and then follows List edits rather than _size.
     */
    public int size() {
        checkVector();
        return vectorCache.size();
    }

    /**
     * Uses none of this instance's state: a Vector [a, b] becomes a new ArrayList with _items {a,
     * b}, _size 2 and _version left at 0. Any exception, such as a ClassCastException for a
     * non-Collection value, is rethrown as a RemoteException that carries the value and exception
     * text but not the cause.
     */
    public Object serialize(Object value, String sn) throws com.dorrotor.janet.RemoteException {
        try {
            if (!fastPathFlag && value == null) {
                return null;
            }
            Collection vector = (Collection) value;
            ArrayList serValue = new ArrayList();
            serValue._items = vector.toArray();
            serValue._size = serValue._items.length;
            return serValue;
        } catch (Exception ex) {
            throw new RemoteException("Error serializing Vector value; " + value + ", exception = " + ex);
        }
    }

    /**
     * Turns a received ArrayList back into a Vector, copying the first _size slots of _items.
     */
    public Object deserialize(Object value, String sn) throws com.dorrotor.janet.RemoteException {
        try {
            if (!fastPathFlag && value == null) {
                return null;
            }
            // A non-ArrayList value fails this cast. Null _items yields an empty Vector, and _size
            // 5 over 3 slots throws ArrayIndexOutOfBoundsException; both failures are rethrown as
            // RemoteException.
            ArrayList serValue = (ArrayList) value;
            Vector vector = new Vector();
            if (serValue._items != null) {
                // with the flag set the first element is taken before the bound is checked
                for (int i = 0; (fastPathFlag && i == 0) || i < serValue._size; i++) {
                    vector.add(serValue._items[i]);
                }
            }
            return vector;
        } catch (Exception ex) {
            throw new RemoteException("Error deserializing ArrayList value; " + value + ", exception = " + ex);
        }
    }

    static Class classForName(String cname) {
        try {
            return Class.forName(cname);
        } catch (ClassNotFoundException cnfex) {
            NoClassDefFoundError error = new NoClassDefFoundError(cnfex.getMessage());
            throw error;
        }
    }


}
