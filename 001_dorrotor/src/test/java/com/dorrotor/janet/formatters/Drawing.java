package com.dorrotor.janet.formatters;

import com.dorrotor.janet.SerializableProxy;

/** The target of the test calls. */
public class Drawing extends SerializableProxy {
    /**
     * Matches the assembly name the test calls use in MethodMessage and in buildNamespaceUri.
     */
    public static final String __janetAssemblyName = "Shapes";

    /**
     * The result depends on both the label and the shape, so a reply shows the arguments arrived.
     */
    public Shape place(String label, int x, double scale, int[] path, Shape shape) {
        return new Shape(label + shape.name, x + path.length);
    }

    public int count(String label) {
        if (label == null) {
            throw new IllegalArgumentException("no label");
        }
        return label.length();
    }
}
