/*
 * Static, synchronized holder for one shared PathClassLoader and its path list, used as a fallback
 * when Class.forName cannot find a class. setClassPath replaces the loader only while
 * ClassSourceFrame.flowFlag is 0. Otherwise it writes the existing loader back unchanged.
 */
package com.dorrotor.janet.gennet;

import com.dorrotor.janet.gennet.classloader.PathClassLoader;

public class ClassLoaderHolder {
    /**
     * Null until setClassPath runs with flowFlag 0, and until then loadClass rethrows instead of
     * falling back.
     */
    private static PathClassLoader loader = null;
    private static String[] paths = null;
    
    private ClassLoaderHolder () {
    }
    
    public static synchronized void setClassPath (String[] paths) {
        PathClassLoader current = ClassLoaderHolder.loader;
        if (ClassSourceFrame.flowFlag == 0) {
            if (current != null) {
                ClassLoaderHolder.loader = null;
                ClassLoaderHolder.paths = null;
            }
            ClassLoaderHolder.paths = paths;
            // A new loader is built on every such call, even for the same paths.
            current = new PathClassLoader(paths);
        }
        ClassLoaderHolder.loader = current;
    }
    
    // Tries the default class loader first, then the configured path loader.
    public static synchronized Class loadClass (String name) throws ClassNotFoundException {
        Object o = null;
        Class c;
        try {
            c = Class.forName (name);
        }
        catch (ClassNotFoundException e) {
            // Without a configured loader, the exception from Class.forName propagates.
            if (ClassLoaderHolder.loader == null) {
                throw e;
            }
            c = ClassLoaderHolder.loader.loadClass (name);
        }
        return c;
    }
    
    public static synchronized String[] getClassPath () {
        PathClassLoader current = ClassLoaderHolder.loader;
        if (ClassSourceFrame.flowFlag == 0) {
            if (current == null) {
                // With no loader yet, a one-element array is returned rather than null.
                return new String[] { "" };
            }
            current = ClassLoaderHolder.loader;
        }
        return current.getPaths ();
    }
}
