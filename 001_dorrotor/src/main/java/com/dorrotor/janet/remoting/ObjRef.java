package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.System.Runtime.Remoting.ChannelInfo;
import com.dorrotor.janet.System.Runtime.Remoting.Channels.ChannelDataStore;
import com.dorrotor.janet.System.Runtime.Remoting.TypeInfo;
import com.dorrotor.janet.channels.ChannelFactory;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;
import com.dorrotor.janet.configuration.ServerConfigMap;
import com.dorrotor.janet.formatters.TypeMapper;

import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.IdentityHashMap;

/**
 * A remote object reference on the Java side. It wraps the .NET ObjRef mirror that goes over the
 * wire, exports local objects passed by reference (marshal) and turns received references into
 * proxies (unmarshal, createProxy).
 */
public class ObjRef {
    public static int flag = 0;
    public static int state = 0;

    /** uri -> exported local object */
    static Hashtable exported = new Hashtable();
    /** exported local object -> its ObjRef */
    static IdentityHashMap exportedRefs = new IdentityHashMap();
    /** uri -> client proxy */
    static Hashtable proxies = new Hashtable();

    com.dorrotor.janet.System.Runtime.Remoting.ObjRef sysRef;

    public ObjRef(com.dorrotor.janet.System.Runtime.Remoting.ObjRef sysRef) {
        this.sysRef = sysRef;
    }

    public com.dorrotor.janet.System.Runtime.Remoting.ObjRef toSystemObjRef() {
        return sysRef;
    }

    /** The object part of the reference, for example "/3f2a....rem". */
    public String getUri() {
        return sysRef.uri;
    }

    public String getIdentity() {
        return sysRef.uri;
    }

    /** The channel base URL, the first one the reference names (a .NET peer puts other channel data first). */
    public URL getUrl() throws RemoteException {
        try {
            int i = 0;
            // Entries before the first ChannelDataStore are skipped, and only its first URI is
            // used.
            while (!(sysRef.channelInfo.channelData[i] instanceof ChannelDataStore))
                i++;
            ChannelDataStore store = (ChannelDataStore) sysRef.channelInfo.channelData[i];
            return ChannelFactory.createUrl(store._channelURIs[0]);
        } catch (MalformedURLException e) {
            throw new RemoteException("Bad channel URL in remote reference: " + e.getMessage());
        }
    }

    /** The full URL of the referenced object. */
    public URL getChannelUrl() throws RemoteException {
        try {
            return new URL(getUrl(), getUri());
        } catch (MalformedURLException e) {
            throw new RemoteException("Bad remote object URL: " + e.getMessage());
        }
    }

    /** The assembly-qualified .NET type name of the referenced object. */
    public String getTypeName() {
        return sysRef.typeInfo.serverType;
    }

    /** The short type name of the referenced object. */
    public String getName() {
        return TypeMapper.getShortClassName(getTypeNameWithoutAssembly());
    }

    /** The type name without its assembly. */
    public String getTypeNameWithoutAssembly() {
        String t = getTypeName();
        int comma = t.indexOf(',');
        // "Ns.Type, Asm" gives "Ns.Type".
        return comma >= 0 ? t.substring(0, comma) : t;
    }

    /** The assembly part of the type name. */
    public String getAssemblyName() {
        return TypeMapper.getAssemblyPart(getTypeName());
    }

    /**
     * Exports a local object by reference and returns its reference; the same object always gets
     * the same reference.
     */
    public static synchronized ObjRef marshal(Object obj, String aqTypeName, boolean marshalled) throws RemoteException {
        // The map is keyed by identity, so equal but distinct objects get separate references. On
        // a repeat call the type name and the marshalled flag are ignored.
        ObjRef ref = (ObjRef) exportedRefs.get(obj);
        if (ref != null) {
            return ref;
        }
        com.dorrotor.janet.System.Runtime.Remoting.ObjRef sys = new com.dorrotor.janet.System.Runtime.Remoting.ObjRef();
        Class cls = obj.getClass();
        // A servlet serves below its own path: the uri holds that path (without a leading slash, so
        // that a .NET peer joins it to the host and port), the channel URL only the host and port.
        String channel = localChannelUrl(cls.getName());
        int slash = channel.indexOf('/', channel.indexOf("://") + 3);
        sys.uri = (slash > 0 ? channel.substring(slash + 1) + "/" : "/") + new GuidGenerator().toString() + ".rem";
        sys.fIsMarshalled = marshalled ? 1 : 0;
        TypeInfo ti = new TypeInfo();
        ti.serverType = aqTypeName != null ? aqTypeName : TypeMapper.getDotNetTypeName(cls, null);
        try {
            ti.serverHierarchy = TypeMapper.getSuperclassNames(cls, ti.serverType);
            ti.interfacesImplemented = TypeMapper.getInterfaceNames(cls, ti.serverType);
        } catch (RemoteException e) {
            // a base type or interface with no configured assembly is left out
            ti.serverHierarchy = new String[0];
            ti.interfacesImplemented = new String[0];
        }
        sys.typeInfo = ti;
        ChannelDataStore store = new ChannelDataStore();
        store._channelURIs = new String[]{slash > 0 ? channel.substring(0, slash) : channel};
        ChannelInfo ci = new ChannelInfo();
        ci.channelData = new Object[]{store};
        sys.channelInfo = ci;
        ref = new ObjRef(sys);
        // Both maps and the lease are set up while the class lock is held, so lookup and
        // unexportObject see a complete export.
        exported.put(sys.uri, obj);
        exportedRefs.put(obj, ref);
        LeaseValidator.getLease(obj);
        return ref;
    }

    /** The local object exported under the uri, or null. */
    public static Object lookup(String uri) {
        if (uri == null) {
            return null;
        }
        Object o = exported.get(uri);
        // The uri is tried as given and then with a leading slash added or removed. This way
        // "app/x.rem" and "/app/x.rem" reach the same object.
        if (o == null && !uri.startsWith("/")) {
            o = exported.get("/" + uri);
        }
        if (o == null && uri.startsWith("/")) {
            o = exported.get(uri.substring(1));
        }
        return o;
    }

    /** Drops an exported object, for example when its lease expires. */
    public static synchronized void unexportObject(Object o) {
        ObjRef ref = (ObjRef) exportedRefs.remove(o);
        if (ref != null) {
            exported.remove(ref.getUri());
        }
    }

    public static void registerProxy(RemoteProxy proxy, String uri) {
        // A later proxy for the same uri replaces the earlier one.
        proxies.put(uri, proxy);
    }

    public static Object unmarshal(com.dorrotor.janet.System.Runtime.Remoting.ObjRef sysRef, String typeHint) throws RemoteException {
        return createProxy(sysRef, typeHint);
    }

    /**
     * Turns a received reference into a Java object: the local object when it points back at one
     * exported here and is of the expected type, else a known proxy, a generated proxy class, a
     * dynamic proxy for an interface, or a plain RemoteProxy.
     */
    public static Object createProxy(com.dorrotor.janet.System.Runtime.Remoting.ObjRef sysRef, String typeHint) throws RemoteException {
        String className = typeHint;
        if (className == null && sysRef.typeInfo != null) {
            className = TypeMapper.getClassName(sysRef.typeInfo.serverType);
        }
        Class cls = null;
        try {
            if (className != null) {
                cls = Class.forName(className);
            }
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        // Unlike lookup, only the exact uri matches here.
        Object local = exported.get(sysRef.uri);
        // The local object is returned only when a concrete expected type is known and matches.
        // Otherwise a proxy is made even for a local uri.
        if (local != null && cls != null && cls != Object.class && cls.isInstance(local)) {
            return local;
        }
        Object proxy = proxies.get(sysRef.uri);
        if (proxy != null) {
            return proxy;
        }
        ObjRef ref = new ObjRef(sysRef);
        // A RemoteProxy subclass needs a public constructor that takes an ObjRef.
        if (cls != null && cls.isInterface()) {
            proxy = DynamicRemoteProxy.newProxy(className, ref);
        } else if (cls != null && RemoteProxy.class.isAssignableFrom(cls)) {
            try {
                Constructor c = cls.getConstructor(new Class[]{ObjRef.class});
                proxy = c.newInstance(new Object[]{ref});
            } catch (Exception e) {
                throw new RemoteException("Error creating proxy " + className + ": " + e);
            }
        } else {
            proxy = new RemoteProxy(ref);
        }
        return proxy;
    }

    /** The URL of the local channel that serves the class, or of the first configured one. */
    static String localChannelUrl(String className) {
        CommonConfig config = CommonConfig.getConfig();
        ServerConfigMap map = config == null ? null : config.getServerConfigMap();
        if (map == null) {
            // With no server configuration the reference names port 0.
            return "tcp://127.0.0.1:0";
        }
        ServerConfig sc = map.getServerConfig(className);
        String uri = sc == null ? "" : sc.getURI();
        String[] keys = map.getKeys();
        // When the class has no URI, the first entry with a non-blank URI is used.
        for (int i = 0; i < keys.length && uri.trim().equals(""); i++) {
            uri = config.getServerConfig(keys[i]).getURI();
        }
        // the path up to the object's name stays: a servlet serves below its own path
        int slash = uri.lastIndexOf('/');
        return slash > uri.indexOf("://") + 2 ? uri.substring(0, slash) : uri;
    }
}
