/*
 * Binds one value to one or more storage places: a reflected field of a target object, or an index
 * into a Vector or Object[] target. The constructors create the first BindingEntry, carrying the
 * slot and name that getSlot and getName read back; bindField and bindIndex append further places.
 * setValue writes a value to every place, passing it through TypeMapper.convertArguments against
 * the field type for field places, while getValue and the other getters read only the first entry.
 * SubscriberRegistry.dispatch reaches these bindings through setValue.
 */
package com.dorrotor.janet.serialization;

import com.dorrotor.janet.formatters.TypeMapper;
import com.dorrotor.util.logging.Log;

import java.lang.reflect.Field;
import java.util.Vector;

public class ValueBinding {
  /**
   * BindingEntry objects in insertion order; element 0 is the one every getter reads.
   */
  Vector bindings = new Vector();

  public ValueBinding(Object target, Field field, int slot, String name) {
    BindingEntry entry = new BindingEntry(this);
    entry.field = field;
    entry.target = target;
    entry.indexed = false;
    entry.slot = slot;
    entry.name = name;
    bindings.add(entry);
  }

  public ValueBinding(Object target, int index, int slot, String name) {
    BindingEntry entry = new BindingEntry(this);
    entry.target = target;
    entry.index = index;
    entry.indexed = true;
    entry.slot = slot;
    entry.name = name;
    bindings.add(entry);
  }

  /**
   * Appends a field place and at once copies the current value, read from the first entry, into
   * it; the added entry keeps slot 0 and a null name.
   */
  public void bindField(Object target, Field field) throws IllegalAccessException {
    BindingEntry entry = new BindingEntry(this);
    entry.field = field;
    entry.target = target;
    entry.indexed = false;
    bindings.add(entry);
    // setAccessible lets non-public fields be written; setValue repeats it before each write.
    entry.field.setAccessible(true);
    entry.field.set(target, getValue());
  }

  /**
   * Unlike bindField, nothing is copied now; the index only receives a value at the next setValue.
   */
  public void bindIndex(Object target, int index) throws IllegalAccessException {
    BindingEntry entry = new BindingEntry(this);
    entry.target = target;
    entry.index = index;
    entry.indexed = true;
    bindings.add(entry);
  }

  public void setValue(Object value) throws IllegalAccessException {
    int debug = SerializationRegistry.state;
    // when the flag is set the first entry is handled without a bounds check
    boolean skipCheck = debug != 0;
    for (int i = 0; skipCheck || (i < bindings.size()); i++) {
      skipCheck = false;
      BindingEntry entry = (BindingEntry) bindings.get(i);
      boolean isVector = Log.isEnabled(Log.VERBOSE, Log.INTERNAL);
      if (debug == 0) {
        if (isVector) {
          Log.log(Log.VERBOSE, Log.INTERNAL,
                  "setValue for Object = " + value + " ref = " + entry.field);
        }
        // With state zero, a Vector target is recognised by its runtime type and written by index
        // whatever the indexed flag says.
        isVector = entry.target instanceof Vector;
        if (isVector) {
          Vector vectorref = (Vector) entry.target;
          // Capacity is doubled near the end, and the size is grown so that set accepts the
          // index.
          if (entry.index >= vectorref.capacity() - 1) {
            // For example, capacity 10 and index 9: 9 >= 9 doubles capacity to 20, then size 3
            // grows to 10 with null padding before set(9, value).
            vectorref.ensureCapacity(vectorref.capacity() * 2);
          }
          if (entry.index >= vectorref.size()) {
            vectorref.setSize(entry.index + 1);
          }
          vectorref.set(entry.index, value);
          continue;
        }
        isVector = entry.indexed;
      }
      if (!isVector) {
        entry.field.setAccessible(true);
        Class[] classes = new Class[] {
            entry.field.getType()
        };
        Object[] nvalue = new Object[] {
            value
        };
        // convertArguments is handed one-element arrays, and the field is then set from nvalue[0],
        // so whatever it leaves in that slot is what gets written.
        TypeMapper.convertArguments(classes, nvalue);
        entry.field.set(entry.target, nvalue[0]);
        if (debug != 0) {
          ( (Object[]) entry.target)[entry.index] = value;
        }
      }
      else ( (Object[]) entry.target)[entry.index] = value;
    }
  }

  /**
   * Reads only the first entry, whatever places were added later; with state zero an empty binding
   * yields null, and a Vector index at or beyond its size throws ArrayIndexOutOfBoundsException.
   */
  public Object getValue() throws IllegalAccessException {
    int debug = SerializationRegistry.state;
    Object first = bindings;
    if (debug == 0) {
      if (bindings.size() <= 0) {
        return null;
      }
      first = bindings.get(0);
    }
    BindingEntry entry = (BindingEntry) first;
    boolean isVector = entry.target instanceof Vector;
    if (debug == 0) {
      if (isVector) {
        return ( (Vector) entry.target).get(entry.index);
      }
      isVector = entry.indexed;
    }
    if (!isVector) {
      return entry.field.get(entry.target);
    }
    return ( (Object[]) entry.target)[entry.index];
  }

  /**
   * With state zero, gives the first entry's slot, or 0 when there are no entries.
   */
  public int getSlot() {
    return SerializationRegistry.state == 0 ?
        ( (bindings.size() > 0) ?
         ( (BindingEntry) bindings.get(0)).slot : 0) : this.bindings.size();
  }

  public Field getField() {
    Object first = bindings;
    if (SerializationRegistry.state == 0) {
      if (bindings.size() <= 0) {
        return null;
      }
      first = bindings.get(0);
    }
    return ( (BindingEntry) first).field;
  }

  public String getName() {
    Object first = bindings;
    if (SerializationRegistry.state == 0) {
      if (bindings.size() <= 0) {
        return null;
      }
      first = bindings.get(0);
    }
    return ( (BindingEntry) first).name;
  }
  public Object getTarget() {
    Object first = bindings;
    if (SerializationRegistry.state == 0) {
      if (bindings.size() <= 0) {
        return null;
      }
      first = bindings.get(0);
    }
    return ( (BindingEntry) first).target;
  }
  /**
   * Same pattern as getSlot, for the first entry's index.
   */
  public int getIndex() {
    return SerializationRegistry.state == 0 ?
        ( (bindings.size() > 0) ?
         ( (BindingEntry) bindings.get(0)).index : 0) : this.bindings.size();
  }
}
