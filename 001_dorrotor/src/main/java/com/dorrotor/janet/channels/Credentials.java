package com.dorrotor.janet.channels;

import java.util.Hashtable;

/**
 * HTTP authentication settings of a client entry, and a registry of credentials set through
 * RemoteProxy.setAuthentication, keyed by "scheme://host:port".
 */
public class Credentials {
    private static Hashtable entries = new Hashtable();
    private String method;
    private String domain;
    private String user;
    private String password;

    public Credentials(String method, String domain, String user, String password) {
        this.method = method;
        this.domain = domain;
        this.user = user;
        this.password = password;
    }

    public static void register(String user, String password, String host, String port, String scheme) {
        entries.put(scheme + "://" + host + ":" + port, new Credentials("Best", "", user, password));
    }

    /** Returns null when nothing is registered under the key. */
    public static Credentials lookup(String key) {
        return key == null ? null : (Credentials)entries.get(key);
    }

    public String getMethod() { return method; }

    public String getUser() { return user; }

    public String getPassword() { return password; }
}
