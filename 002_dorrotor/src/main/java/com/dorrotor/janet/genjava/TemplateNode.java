package com.dorrotor.janet.genjava;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Creates java source code based on a template.
 */
class TemplateNode {

    /** The default capacity of the parts list. */
    private static final int DEFAULT_CAPACITY = 5;

    /** The name of the value */
    private String name = null;

    /** The template we are building the value from */
    private String template = null;

    /** Is the template dirty? */
    private boolean dirty = true;

    /** The parts of the template */
    private List parts = null;

    /** The current value */
    private String value = null;

    /** The number of array entries declared */
    private int count = 0;

    /** The formatter to wrap the value */
    private LineWrapper formatter = null;

    /**
     * Create a new node of the template tree.
     *
     * @param name      the name of the node
     * @param template  the template
     */
    public TemplateNode(String name, String template) {
        this.name      = name;
        this.template  = template;
        this.dirty     = true;
        this.parts     = null;
        this.value     = null;
    }

    /**
     * Rebuild the value from the template
     *
     * @param values        the source of values
     * @param arrayPrefix   the prefix to use for array declarations
     */
    public void build(SettingsStore values, String arrayPrefix) {

        StringBuffer newValue         = new StringBuffer();
        TemplateNode nextPart         = null;
        String subArrayPrefix         = null;

        if (parts == null)
            parse(values);

        Class literalClass = null;
        try {
            literalClass = Class.forName(decode(""));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // If we are building an array do each index in turn
        if (count > 0) {
            for (int i=0; i<count; i++) {
                subArrayPrefix = name + '[' + i + decode("");
                for (Iterator j = parts.iterator(); j.hasNext();) {
                    Object currentPart = j.next();
                    if (currentPart.getClass() == literalClass) {
                        newValue.append((String)currentPart);
                        continue;
                    }
                    nextPart = values.getEntry(name + '[' + i + decode("") + ((TemplateNode)currentPart).getName());
                    if (nextPart == null) {
                        newValue.append(((TemplateNode)currentPart).getValue(values, subArrayPrefix));
                    } else {
                        newValue.append(nextPart.getValue(values, subArrayPrefix));
                    }
                }
            }

        // Do the default value
        } else {

            // process all the parts
            for (Iterator i = parts.iterator(); i.hasNext();) {
                Object currentPart = i.next();
                if (currentPart.getClass() == literalClass) {
                    newValue.append((String)currentPart);
                    continue;
                }

                // Look up the value from the model
                nextPart = null;
                if (arrayPrefix != null) {
                    String key = arrayPrefix + ((TemplateNode)currentPart).getName();
                    nextPart = values.getEntry(key);
                }
                if (nextPart == null) {
                    newValue.append(((TemplateNode)currentPart).getValue(values, arrayPrefix));
                } else {
                    newValue.append(nextPart.getValue(values, arrayPrefix));
                }
            }
        }
        value = newValue.toString();

        // Format the value
        if (formatter != null)
            value = formatter.wrap(value);

        dirty = false;
    }

    /**
     * Is the template dirty.
     *
     * @param values    the source of values
     *
     * @return true if dirty, false otherwise
     */
    public boolean checkDirty(SettingsStore values) {
        // Check if the part value is dirty
        if (!dirty)
            dirty = anyPartDirty(values);

        // dirty flag should be set and checked by now
        return dirty;
    }

    /**
     * Mark the template as dirty
     *
     * @param dirty     true to mark as dirty, false otherwise
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Get the template value.
     *
     * @param values        the model for the value
     * @param arrayPrefix   the prefix to use for array declarations
     *
     * @return the value
     */
    public String getValue(SettingsStore values, String arrayPrefix) {
        if (checkDirty(values)) {
            build(values, arrayPrefix);
        }

        return value;
    }

    /**
     * Set the values template, marks the template as dirty.
     *
     * @param template the new template for the value
     */
    public void setTemplate(String template) {
        this.template = template;
        this.dirty    = true;
        this.parts    = null;
    }

    /**
     * Convert to a string
     *
     * @return the template nodes name
     */
    public String toString() {
        return name;
    }

    /**
     * Break the template into components.
     */
    private void parse(SettingsStore values) {
        String currentPart = null;
        int partStart      = 0;
        int partEnd        = -1;
        int placeHolder    = 0;
        int currentIndex   = 0;
        TemplateNode node  = null;

        parts = new ArrayList(DEFAULT_CAPACITY);
        if (template == null)
            return;

        // process the entire template
        for (placeHolder = 0; placeHolder < template.length(); placeHolder++) {
            if (template.charAt(placeHolder) == '%') {

                // locate the ending delimiter
                if ((partEnd = template.indexOf('%', placeHolder + 1)) == -1 ||
                         partEnd == placeHolder + 1) {
                    continue;

                // extract the property name
                } else {
                    node = null;
                    currentPart = template.substring(placeHolder + 1, partEnd);
                    node = values.getEntry(currentPart);
                }

                // process a variable. If unable to locate a variable
                // create an empty node for it
                if (placeHolder > partStart) {
                    parts.add(template.substring(partStart, placeHolder));
                }
                if (node == null) {
                    parts.add(new TemplateNode(currentPart, ""));
                } else {
                    parts.add(node);
                }
                partStart = partEnd + 1;
                placeHolder  = partEnd;
            }
        }

        // add the rest of the template
        if (partStart < placeHolder) {
            parts.add(template.substring(partStart, placeHolder));
        }
    }

    /**
     * Does any part of the template has a dirty flag
     * that is true.
     *
     * @return true if dirty, false otherwise
     */
    private boolean anyPartDirty(SettingsStore values) {
        TemplateNode node = null;
        boolean isDirty = false;

        if (parts == null)
            parse(values);

        Class literalClass = null;
        try {
            literalClass = Class.forName(decode(""));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        for (Iterator i = parts.iterator(); !isDirty && i.hasNext();) {
            Object currentPart = i.next();
            if (currentPart.getClass() == literalClass)
                continue;

            isDirty = ((TemplateNode)currentPart).checkDirty(values);
            if (isDirty)
                break;

            // If we are building an array check each index in turn
            if (count > 0) {
                for (int j=0; j<count; j++) {
                    node = values.getEntry(name + '[' + j + decode("") + ((TemplateNode)currentPart).getName());
                    if (node != null) {
                        isDirty = node.checkDirty(values);
                        if (isDirty)
                            break;
                    }
                }
            }
        }
        return isDirty;
    }

    /**
     * Declare a paremter in an array
     *
     * @param values            the settings store to store the value in
     * @param index             the index to remairk
     * @param name              the name of the parameter
     * @param value             the value of the paramater
     */
    public void declareParameter(SettingsStore values, int index, String name,
                                  String value, LineWrapper formatter) {
        if (count < (index + 1))
            count = index + 1;
        values.setValue(this.name + '[' + index + decode("") + name,
                        value, formatter);
    }

    /**
     * Get the name of the tag.
     *
     * @return the name of the tag
     */
    public String getName() {
        return name;
    }

    /**
     * Set the formatter use to wrap the value
     *
     * @param formatter the formatter for the string
     */
    public void setFormatter(LineWrapper formatter) {
        this.formatter = formatter;
    }

    /* Decodes an obfuscated string constant. */
    private static final int[] initial = {120,71,47,13,10};
    private static String decode(String in)
    {
     char []s = in.toCharArray();
     int l = s.length;
     for (int x = 0; x < l; x++)
     {
      s[x] = (char)(s[x] ^ initial[x%5]);
     }

     return new String(s);
    }
}
