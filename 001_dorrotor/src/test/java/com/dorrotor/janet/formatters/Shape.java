package com.dorrotor.janet.formatters;

import com.dorrotor.janet.SerializableProxy;

/** A value object passed by value, named as a generated proxy names its assembly. */
public class Shape extends SerializableProxy implements java.io.Serializable {
    public static final String __janetAssemblyName = "Shapes";
    public String name;
    public int corners;

    /**
     * A public no-argument constructor, besides the one that sets both fields.
     */
    public Shape() {
    }

    public Shape(String name, int corners) {
        this.name = name;
        this.corners = corners;
    }

    public boolean equals(Object o) {
        // String.valueOf turns a null name into "null", so comparing two shapes never throws.
        return o instanceof Shape && ((Shape) o).corners == corners && String.valueOf(name).equals(String.valueOf(((Shape) o).name));
    }

    /**
     * Consistent with equals: equal shapes always have equal corners.
     */
    public int hashCode() {
        return corners;
    }
}
