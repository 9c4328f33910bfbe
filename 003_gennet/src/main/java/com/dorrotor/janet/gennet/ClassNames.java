package com.dorrotor.janet.gennet;

/**
 * Class name helpers used by the plug-in reader.
 */
public class ClassNames {
    private ClassNames() {
    }

    /** The simple name: the part after the last dot. */
    public static String toDisplayName(String className) {
        // With no dot, lastIndexOf gives -1 and the whole name is returned.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /** Whether the class can be loaded from the current class path. */
    public static boolean isLoadable(String className) {
        // Any Throwable, linkage errors included, means not loadable.
        try {
            ClassLoaderHolder.loadClass(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
