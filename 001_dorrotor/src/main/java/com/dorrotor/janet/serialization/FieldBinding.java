/*
 * Ties one value to one or more storage places, each a reflected field of an object, a slot of an
 * object array or a position in a Vector, so that one write reaches all of them. A constructor
 * records the primary place along with its size and label. bindField and bindElement add more
 * places, and setValue walks every place in insertion order. getValue and the other getters read
 * only the first place, so the constructor's target is what callers see.
 */
package com.dorrotor.janet.serialization;

import com.dorrotor.janet.formatters.TypeFormatter;
import com.dorrotor.util.logging.Log;

import java.lang.reflect.Field;
import java.util.Vector;

public class FieldBinding {
    /**
     * Holds ValueSlot entries. Index 0 is the primary slot that every getter reads, and each
     * constructor puts one there.
     */
    Vector entries;
    
    public FieldBinding(Object target,Field field,int size,String label){
        entries=new Vector();
        ValueSlot entry=new ValueSlot();
        entry.field=field;
        entry.target=target;
        entry.size=size;
        entry.label=label;
        entry.isElement=false;
        entries.add(entry);
    }
    
    public FieldBinding(Object target,int index,int size,String label){
        entries=new Vector();
        ValueSlot entry=new ValueSlot();
        entry.target=target;
        entry.index=index;
        entry.size=size;
        entry.label=label;
        entry.isElement=true;
        entries.add(entry);
    }
    
    /**
     * Adds a field place and at once copies the current primary value into it, so the new field
     * starts in step. setAccessible lets private fields be written. The new slot's size and label
     * stay 0 and null.
     */
    public void bindField(Object target,Field field) throws IllegalAccessException {
        ValueSlot entry=new ValueSlot();
        entry.field=field;
        entry.target=target;
        entry.isElement=false;
        entries.add(entry);
        entry.field.setAccessible(true);
        entry.field.set(target,getValue());      
    }
    
    /**
     * Unlike bindField, nothing is copied here, so the element keeps its old content until the
     * next setValue.
     */
    public void bindElement(Object target,int index) throws IllegalAccessException {
        ValueSlot entry=new ValueSlot();
        entry.target=target;
        entry.index=index;
        entry.isElement=true;
        entries.add(entry);
    }
    
    public void setValue(Object v) throws IllegalAccessException {
        for(int i=0; i<entries.size(); ++i){
            ValueSlot entry=(ValueSlot)entries.get(i);
            if(Log.isLoggable(Log.VERBOSE,Log.INTERNAL)) Log.log(Log.VERBOSE,Log.INTERNAL,decode("")+v+decode("")+entry.field);
            // This is checked before isElement, so a Vector target is always written by index
            // whatever the flag says.
            if(entry.target instanceof Vector){
                Vector target=(Vector)entry.target;
                // The Vector is padded with nulls first because set throws past the end: index 3
                // on a Vector of size 1 calls setSize(4), which leaves positions 1 and 2 null.
                if(entry.index >=target.size())
                    target.setSize(entry.index+1);
                target.set(entry.index,v);
            }
            else
            if(entry.isElement)
                ((Object[])entry.target)[entry.index]=v;
            else {
                entry.field.setAccessible(true);
                // The value goes through a one-element array so verifyParameterTypes can check it
                // against the field type; whatever array[0] holds afterwards is what gets stored.
                Class formalArgType[]={entry.field.getType()};
                Object array[]={v};
                TypeFormatter.verifyParameterTypes(formalArgType,array);
                entry.field.set(entry.target,array[0]);
            }
        }        
    }
    
    public Object getValue() throws IllegalAccessException {
        // Reads only the primary slot. For a Vector target, an index past its size throws from
        // Vector.get rather than returning null.
        ValueSlot entry=(ValueSlot)(entries.size()<=0 ? null : entries.get(0));
        if(entry==null) return null;
        if(entry.target instanceof Vector){
            Vector target=(Vector)entry.target;
            return target.get(entry.index);
        } else if(entry.isElement)
            return ((Object[])entry.target)[entry.index];
        else
            return entry.field.get(entry.target);
    }

    /**
     * Size and label come only from a constructor; slots added later carry 0 and null.
     */
    public int getSize(){
        ValueSlot entry=(ValueSlot)(entries.size()<=0 ? null : entries.get(0));
        return entry==null ? 0 : entry.size;
    }

    public Field getField() {
        ValueSlot entry=(ValueSlot)(entries.size()<=0 ? null : entries.get(0));
        return entry==null ? null : entry.field;
    }

    public String getLabel() {
        ValueSlot entry=(ValueSlot)(entries.size()<=0 ? null : entries.get(0));
        return entry==null ? null : entry.label;
    }
    
    public Object getTarget() {
        ValueSlot entry=(ValueSlot)(entries.size()<=0 ? null : entries.get(0));
        return entry==null ? null : entry.target;
    }

    public int getIndex() {
        ValueSlot entry=(ValueSlot)(entries.size()<=0 ? null : entries.get(0));
        return entry==null ? 0 : entry.index;
    }
    
    
    // XORs each character with a repeating five-value key
    static private String decode(String s) {
            // XOR is its own inverse, so the same routine both hides and restores text; an empty
            // input gives an empty result.
            char [] result = s.toCharArray();
            int key=0;
            for(int p=0; p<result.length; p++)
            {
                switch(p%5)
                {
                    case 0: key=0x49; break;
                    case 1: key=0x65; break;
                    case 2: key=0x79; break;
                    case 3: key=0x0d; break;
                    default: key=0x35; break;
                }
                
                result[p]=(char)(result[p] ^key);
            }
            return new String(result);
    }




    /**
     * This is a non-static inner class, so each slot keeps a reference to its FieldBinding. field
     * is used when isElement is false; index is used for array elements and Vector targets.
     */
    class ValueSlot{
        Object target;
        boolean isElement;
        Field field;
        int index;
        int size;
        String label;
    };
}
