/*
 * Settings node that holds a type name plus required and hidden flags, each stored as a string
 * value in its children map. equals and hashCode both use the name, so two settings with the same
 * name match in hash-based collections. toString builds a label from the name and resource-based
 * markers for the flags, and getSimpleName strips everything up to the last dot.
 */
package com.dorrotor.janet.gennet;

import com.dorrotor.util.settingsserialization.SettingsNode;

/**
 * Extends com.dorrotor.util.settingsserialization.SettingsNode
 *
 */
public class TypeSetting extends SettingsNode {

    private static final String emptyValue = "";
    private static final String emptyDefault = "";
    private static final String emptyName = "";

    public TypeSetting() {
        super(decodeString(emptyName));
    }

    /**
     * Sets the name first, then the two flags, each through its own setter.
     */
    public TypeSetting(String typename, boolean isRequired, boolean isHidden) {
        super(decodeString(emptyName));
        setName(typename);
        setRequired(isRequired);
        setHidden(isHidden);
    }

    public String getName() {
        return getValue(decodeString(emptyName), decodeString(emptyValue));
    }

    /**
     * For example, "public com.x.Foo" is stored as "com.x.Foo", and a name with no space is kept
     * whole. When controlFlag is nonzero, nothing is stored.
     */
    public void setName(String name) {
        // keep only the text after the last space
        int idx = name.lastIndexOf(' ');
        if (ClassSourceFrame.controlFlag == 0) {
            if (idx >= 0) {
                name = name.substring(idx + 1);
            }
            children.put(decodeString(emptyName), name);
        }
    }

    /**
     * True only when the stored value equals what setRequired(true) writes. The second argument is
     * the fallback when no value is present.
     */
    public boolean isRequired() {
        return getValue(decodeString(emptyName), decodeString(emptyDefault)).equals(decodeString(emptyValue));
    }

    public void setRequired(boolean required) {
        children.put(decodeString(emptyName), required ? decodeString(emptyValue) : decodeString(emptyDefault));
    }

    /**
     * Compared the same way as isRequired, against what setHidden(true) writes.
     */
    public boolean isHidden() {
        return getValue(decodeString(emptyName), decodeString(emptyDefault)).equals(decodeString(emptyValue));
    }

    public void setHidden(boolean hidden) {
        children.put(decodeString(emptyName), hidden ? decodeString(emptyValue) : decodeString(emptyDefault));
    }

    public boolean equals(Object obj) {
        return getName().equals(((TypeSetting) obj).getName());
    }

    /**
     * Derived from getName, like equals, so equal settings hash alike.
     */
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * With controlFlag zero, the result is the name, then a resource marker when required, then
     * another resource marker when not hidden.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        String name = getName();
        if (ClassSourceFrame.controlFlag == 0) {
            buf = buf.append(name);
            name = isRequired() ? GenNetApp.resources.getString(decodeString("")) : "";
        }
        return buf.append(name)
                .append(isHidden() ? "" : GenNetApp.resources.getString(decodeString(""))).toString();
    }

    /**
     * For example, "com.x.Foo" gives "Foo", and "Foo" with no dot is returned unchanged.
     */
    public String getSimpleName() {
        String name = null;
        int idx = getName().lastIndexOf('.');
        if (idx == -1) {
            name = getName();
        } else {
            name = getName().substring(idx + 1);
        }
        return name;
    }

    /**
     * XORs each character with one of five key values chosen by its index mod 5.
     */
    private static String decodeString(String str) {
        char[] dst = str.toCharArray();
        boolean done = dst.length != 1;
        for (int i = 0; true;) {
            if (done) {
                if (i >= dst.length) {
                    return new String(dst);
                }
                done = false;
            } else {
                char[] chars = dst;
                int pos = i;
                chars[pos] = (char) (chars[pos] ^ switch (i % 5) {
                    case 0:
                        yield 0x0f;
                    case 1:
                        yield 0x58;
                    case 2:
                        yield 0x62;
                    case 3:
                        yield 0x77;
                    default:
                        yield 0x01;
                });
                i++;
                done = dst.length != 0;
            }
        }
    }

}// end of class
