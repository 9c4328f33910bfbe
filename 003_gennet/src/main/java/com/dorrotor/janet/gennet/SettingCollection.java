/*
 * SettingsGroup whose children are TypeSetting nodes keyed by each setting's getName. Lookups,
 * additions and removals all go through that name, and getKeys and clear act directly on the
 * inherited children map.
 */
package com.dorrotor.janet.gennet;

import com.dorrotor.util.settingsserialization.SettingsGroup;

import java.util.Enumeration;

/*
 * Extends com.dorrotor.util.settingsserialization.SettingsGroup
 */
public class SettingCollection extends SettingsGroup {

    public SettingCollection() {
        super(decodeString(""), decodeString(""));
    }

    public Enumeration getKeys() {
        return children.keys();
    }

    /**
     * The cast throws ClassCastException if the child stored under that name is not a TypeSetting.
     */
    public TypeSetting getSetting(String typeName) {
        return (TypeSetting) super.getChild(typeName);
    }

    /**
     * The key is read from the name at insertion time, so renaming a setting later leaves it under
     * its old key.
     */
    public void addSetting(TypeSetting setting) {
        super.setChild(setting.getName(), setting);
    }

    /**
     * Removal goes by the current name, which must still match the key used when the setting was
     * added.
     */
    public void removeSetting(TypeSetting type) {
        super.removeChild(type.getName());
    }

    /**
     * Empties the map directly, bypassing removeChild.
     */
    public void clear() {
        children.clear();
    }

    /**
     * XORs each character with a five-value key cycled by index.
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
                        yield 0x60;
                    case 1:
                        yield 0x31;
                    case 2:
                        yield 0x60;
                    case 3:
                        yield 0x49;
                    default:
                        yield 0x0b;
                });
                i++;
                done = dst.length != 0;
            }
        }
    }
}
