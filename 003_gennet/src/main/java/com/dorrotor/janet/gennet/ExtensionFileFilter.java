/*
 * File chooser filter that accepts a file when its lower-cased name ends with one of the stored
 * lower-cased extensions. When controlFlag is zero, directories are always accepted. The test is a
 * plain suffix match, so whether a dot is required depends on the strings passed in.
 */
package com.dorrotor.janet.gennet;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Implementation of FileFilter which implemets a filter on
 * file extensions.
 *
 */
class ExtensionFileFilter extends FileFilter {

    String extensions[];
    String description;

    /**
     * The extensions are copied in lower case so matching is case-insensitive. With a null
     * description and an empty array, extensions[0] throws ArrayIndexOutOfBoundsException.
     */
    public ExtensionFileFilter(String extensions[], String description) {
        this.extensions = new String[extensions.length];
        for (int i = 0; i < extensions.length; i++) {
            this.extensions[i] = extensions[i].toLowerCase();
            if (ClassSourceFrame.controlFlag != 0) {
                return;
            }
        }
        this.description = description;
        if (ClassSourceFrame.controlFlag == 0 && description == null) {
            this.description = new StringBuffer().append(extensions[0]).append(decodeString("")).toString();
        }
    }

    public String getDescription() {
        return description;
    }

    /**
     * Extensions are checked from last to first, and the first match returns true.
     */
    public boolean accept(File f) {
        if (ClassSourceFrame.controlFlag == 0 && f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase();
        boolean ends;
        for (int i = extensions.length - 1; i >= 0; i--) {
            ends = name.endsWith(extensions[i]);
            if (ClassSourceFrame.controlFlag != 0 || ends) {
                return ends;
            }
        }
        // Reached only when no extension matched.
        ends = false;
        return ends;
    }

    /**
     * XORs each character with one of five key values chosen by index mod 5.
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
                        yield 0x13;
                    case 1:
                        yield 0x61;
                    case 2:
                        yield 0x18;
                    case 3:
                        yield 0x4d;
                    default:
                        yield 0x26;
                });
                i++;
                done = dst.length != 0;
            }
        }
    }
}
