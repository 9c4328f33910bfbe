package com.dorrotor.janet.gennet.classloader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads classes from a list of directories and jar files.
 */
public class PathClassLoader extends URLClassLoader {
    private final String[] paths;

    public PathClassLoader(String[] paths) {
        // The super call must come first, so toUrls sees the raw argument and handles null itself
        // by returning no URLs.
        super(toUrls(paths));
        this.paths = paths == null ? new String[0] : paths;
    }

    public String[] getPaths() {
        return paths;
    }

    private static URL[] toUrls(String[] paths) {
        if (paths == null) {
            return new URL[0];
        }
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) {
            try {
                // For an existing directory File.toURI adds a trailing slash, which URLClassLoader
                // needs to treat the entry as a directory.
                urls[i] = new File(paths[i]).toURI().toURL();
            } catch (MalformedURLException e) {
                // Only the offending path is kept in the message; the cause is dropped.
                throw new IllegalArgumentException(paths[i]);
            }
        }
        return urls;
    }
}
