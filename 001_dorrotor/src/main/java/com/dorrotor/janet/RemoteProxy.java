package com.dorrotor.janet;

import com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ILease;
import com.dorrotor.janet.channels.ChannelBase;
import com.dorrotor.janet.channels.ChannelFactory;
import com.dorrotor.janet.channels.Credentials;
import com.dorrotor.janet.configuration.ClientConfig;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.control.Janet;
import com.dorrotor.janet.remoting.ActivationHelper;
import com.dorrotor.janet.remoting.GuidGenerator;
import com.dorrotor.janet.remoting.ObjRef;
import com.dorrotor.janet.remoting.RemoteInvoker;
import com.dorrotor.util.logging.Log;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Base class for proxies of remote objects<br>
 */

public class RemoteProxy implements JanetProxy{
    /**
     * Value kinds for signature entries. The low nibble (TYPE_MASK) holds one of these. DECIMAL
     * shares FLOAT's code, so the two cannot be told apart after encoding.
     */
    public static final int BYTE = 1;
    public static final int SHORT = 2;
    public static final int INT = 3;
    public static final int LONG = 4;
    public static final int FLOAT = 5;
    public static final int DECIMAL = FLOAT;
    public static final int DOUBLE = 6;
    public static final int BOOLEAN = 7;
    public static final int CHAR = 8;
    public static final int STRING = 9;
    public static final int DATE_TIME = 13;
    public static final int OBJECT_BY_VALUE = 10;
    public static final int OBJECT_BY_REF = 11;
    public static final int VOID = 12;

    /**
     * Array flags occupy bits 8-11 (ARRAY_MASK) and combine with a value kind by OR, e.g. ARRAY |
     * INT = 0x103.
     */
    public static final int ARRAY = 0x100;
    public static final int JAGGED_ARRAY = 0x200;

    /**
     * Direction flags occupy bits 12-15. OUT is 0x2000 and RETURN is both bits, 0x3000, so testing
     * for OUT alone also matches RETURN.
     */
    public static final int IN_OUT = 0x1000;
    public static final int OUT = IN_OUT << 1;
    public static final int RETURN = IN_OUT | OUT;

    public static final int TYPE_MASK = 0xf;
    public static final int ARRAY_MASK = 0xf00;
    public static final int IN_OUT_RETURN_MASK = 0xf000;

    /**
     * Name of the remote assembly
     */
    public String assemblyName = null;

    /**
     * Class of the remote object
     */
    public String className = null;
    protected String remoteName = null;

    /**
     * The format of the remote connection
     */
    public String format = null;

    /**
     * The URL where the remote object can be found (used to call the activation service)
     */
    public URL URI = null;


    /**
     * Holds the activation mode. It is set by every public constructor, and activateRemoteProxy
     * unboxes it, so it must be assigned before that call.
     */
    Boolean clientActivated = null;

    /**
     * The instance's objRef
     */
    protected ObjRef objRef = null;


    String serviceUri = null;

    Credentials authInfo = null;
    ChannelBase encryptInfo = null;

    /**
     * Construct a new proxy class
     *
     * @param typeName   a <code>String</code> value
     * @param methodSig  an <code>int[]</code> value
     * @param methodArgs an <code>Object[]</code> value
     * @param hints      an <code>String[]</code> value
     * @throws RemoteException if an error occurs
     */
    public RemoteProxy(String typeName, String asmName, int[] methodSig, Object[] methodArgs, String[] hints) throws RemoteException{
        Janet.init();

        // Get the client config for the type we are activating
        ClientConfig cc = CommonConfig.getConfig().getClientConfig(typeName);

        className = typeName;
        assemblyName = asmName;
        // Activation mode 0 from the config means client activated. Any other value is treated as
        // server activated.
        clientActivated = new Boolean(cc.getActivationMode() == ClientConfig.CLIENT_ACTIVATION);
        format = cc.getFormat();
        authInfo = cc.getAuthInfo();
        // Encryption settings always come from the "default" client config, not from the per-type
        // entry.
        encryptInfo = ChannelBase.fromEncryptInfo(CommonConfig.getConfig().getClientConfig("default").getEncryptInfo(), true);

        // Set the remote URI - if this is a "service" then strip the name
        serviceUri = cc.getURI();
        URL activatorURL = setURIs(serviceUri, typeName);

        // Activate the instance
        activateRemoteProxy(activatorURL, methodSig, methodArgs, hints);
    }

    private URL setURIs(String serviceUri, String typeName) throws RemoteException{
        URL activatorURL;
        // Only these four exact suffixes count as an explicit object endpoint, so a mixed-case
        // form such as ".Rem" takes the else branch and gets typeName plus ".soap" appended.
        if ((serviceUri.endsWith(".rem")) ||
                (serviceUri.endsWith(".REM")) ||
                (serviceUri.endsWith(".soap")) ||
                (serviceUri.endsWith(".SOAP"))) {

            try{
                URI = ChannelFactory.createUrl(serviceUri);
            } catch (MalformedURLException ex){
                throw new RemoteException("Bad URL: " + serviceUri + "activating: " + typeName + ex.getMessage());
            }

            // Keeps everything up to and including the last separator so the activator name can be
            // appended directly. A backslash is tried only when there is no forward slash.
            int ind = serviceUri.lastIndexOf('/');
            if (ind == -1) {
                ind = serviceUri.lastIndexOf('\\');
            }
            // With no separator at all, serviceUri is left whole and the activator name is glued
            // straight onto it.
            if (ind != -1) {
                serviceUri = serviceUri.substring(0, ind + 1);
            }
        } else {
            // there is NO .soap or .rem suffix
            if (!serviceUri.endsWith("/")) {
                serviceUri = serviceUri + "/";
            }
            try{
                URI = ChannelFactory.createUrl(serviceUri + typeName + ".soap");
            } catch (MalformedURLException ex){
                throw new RemoteException("Bad URL: " + serviceUri + "activating: " + typeName + ex.getMessage());
            }
        }

        try{
            activatorURL = ChannelFactory.createUrl(serviceUri + "RemoteActivationService.rem");
        } catch (MalformedURLException ex){
            throw new RemoteException("Bad URL: " + serviceUri + "activating: " + typeName + ex.getMessage());
        }
        return activatorURL;
    }

    /**
     * Create a proxy object and accompanying remote intstance given the type and url and activation method.
     * @param typeName the remote type name 'System.Exceptions.NullPointerException' etc
     * @param asmName the remote assembly name 'mscorlib.dll' etc
     * @param url the service url
     * @param format the remote object format 'soap' or 'bin' required
     * @param clientActivated the activation type
     * @param methodSig the signature of the constructor
     * @param methodArgs the arguments to pass to the constructor
     * @param hints the type hints for the arguments
     * @throws RemoteException if an error occurs
     */
    public RemoteProxy(String typeName, String asmName, String url, String format, boolean clientActivated, int[] methodSig, Object[] methodArgs, String[] hints) throws RemoteException{
        Janet.init();

        className = typeName;
        assemblyName = asmName;
        this.clientActivated = new Boolean(clientActivated);
        this.format = format;
        serviceUri = url;
        ClientConfig cc = CommonConfig.getConfig().getClientConfig(typeName);
        authInfo = cc.getAuthInfo();
        encryptInfo = ChannelBase.fromEncryptInfo(CommonConfig.getConfig().getClientConfig("default").getEncryptInfo(), true);
        URL activatorURL = setURIs(url, typeName);
        // Activate the instance
        activateRemoteProxy(activatorURL, methodSig, methodArgs, hints);
    }

    /**
     * Shallow copy that shares the same ObjRef, credentials and channel info. serviceUri and
     * remoteName are not copied.
     */
    protected RemoteProxy(RemoteProxy cloneMe){
        assemblyName = cloneMe.assemblyName;
        className = cloneMe.className;
        format = cloneMe.format;
        clientActivated = cloneMe.clientActivated;
        objRef = cloneMe.objRef;
        URI = cloneMe.URI;
        authInfo = cloneMe.authInfo;
        encryptInfo = cloneMe.encryptInfo;
    }

    /**
     * Wraps an existing remote reference. No activation call is made, and URI and className stay
     * null, so calls go through objRef.
     */
    public RemoteProxy(ObjRef objRef) throws RemoteException{
        Janet.init();

        clientActivated = Boolean.TRUE;
        ClientConfig cc = CommonConfig.getConfig().getClientConfig(objRef.getTypeName());
        format = cc.getFormat();
        authInfo = cc.getAuthInfo();
        encryptInfo = ChannelBase.fromEncryptInfo(CommonConfig.getConfig().getClientConfig("default").getEncryptInfo(), true);
        this.objRef = objRef;

    }


    /**
     * Client-activated types are created remotely here and registered under their URI.
     * Server-activated types create nothing, and only an empty constructor signature is accepted.
     */
    private void activateRemoteProxy(URL activatorURL, int[] sig, Object[] args, String[] hints) throws RemoteException{
        // Activate server side types
        if (clientActivated.booleanValue()) {
            // This is a client activated object
            if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME)){
                Log.log(Log.VERBOSE, Log.OBJECT_LIFETIME, "Activating " + className + " at " + URI + " using " + format);
            }
            // Credentials registered for the class name take precedence over those from the client
            // config.
            Credentials cred = Credentials.lookup(className);
            if (cred == null){
                cred = authInfo;
            }
            objRef = ActivationHelper.createRemoteObject(assemblyName, className, activatorURL, format, sig, args, hints, cred, encryptInfo);
            ObjRef.registerProxy(this, objRef.getUri());
        } else {
            // This is a server activated object
            // NOTE: This CAN NOT support overloaded constructors
            // NOTE:      Server-Activated objects can only use the DEFAULT constructor
            if (sig.length != 0) {
                throw new RemoteException("Server activated classes can only use the default constructor");
            }
        }
    }

    /**
     * invoke a method call<br>
     * May use a URL or use a previously call activation
     *
     * @param methodName the name of the method to invoke
     * @param sig        the signature of the method<br>
     *                   A valid signature consists of: a <code>VARIABLE_TYPE</code><br>
     *                   and optionally an <code>IN_OUT</code><br>
     *                   and optionally an <code>ARRAY</code>
     * @param fArgs      the arguments to the method
     * @param hints      the classnames that correspond to the arguments
     * @throws RemoteException if an error occurs
     */
    public void invokeMethod(String methodName, int[] sig, Object[] fArgs, String[] hints) throws RemoteException{
        // Calls go to the held ObjRef when one exists. Otherwise, for server-activated types, each
        // call is sent to the URI.
        if (objRef != null){
            if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_ACCESS)){
                Log.log(Log.VERBOSE, Log.OBJECT_ACCESS, "Start Invoke for " + objRef.getTypeName()
                        + "." + methodName + " at " + objRef.getChannelUrl().toExternalForm() + " using " + format);
            }
        } else {
            if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_ACCESS)){
                Log.log(Log.VERBOSE, Log.OBJECT_ACCESS, "Start Invoke for " + className
                        + "." + methodName + " at " + URI + " using " + format);
            }
        }

        Credentials cred = Credentials.lookup(className);
        if (cred == null){
            cred = authInfo;
        }
        if (objRef != null){
            RemoteInvoker.invokeRemote(objRef, remoteName, format, methodName, sig, fArgs, hints, cred, encryptInfo, null);
        } else {
            RemoteInvoker.invokeAtUrl(URI, assemblyName, className, methodName, format, sig, fArgs, hints, cred, encryptInfo);
        }
        if (objRef != null){
            if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_ACCESS)){
                Log.log(Log.VERBOSE, Log.OBJECT_ACCESS, "End Invoke for " + objRef.getTypeName()
                        + "." + methodName + " at " + objRef.getChannelUrl().toExternalForm() + " using " + format);
            }
        } else {
            if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_ACCESS)){
                Log.log(Log.VERBOSE, Log.OBJECT_ACCESS, "End Invoke for " + className
                        + "." + methodName + " at " + URI + " using " + format);
            }
        }
    }

    /**
     * invoke a method call on a super-class of this proxy<br>
     * May use a URL or use a previously call activation
     *
     * @param methodName     the name of the method to invoke
     * @param sig            the signature of the method<br>
     *                       A valid signature consists of: a <code>VARIABLE_TYPE</code><br>
     *                       and optionally an <code>IN_OUT</code><br>
     *                       and optionally an <code>ARRAY</code>
     * @param fArgs          the arguments to the method
     * @param hints          the classnames that correspond to the arguments
     * @param superClassName the name of the class whose method is to be invoked
     * @throws RemoteException if an error occurs
     */
    protected void invokeSuperClassMethod(String methodName, int[] sig, Object[] fArgs, String[] hints, String superClassName) throws RemoteException{
        if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_ACCESS)){
            Log.log(Log.VERBOSE, Log.OBJECT_ACCESS, "Start Invoke for " + superClassName
                    + "." + methodName + " at " + URI + " using " + format);
        }

        Credentials cred = Credentials.lookup(className);
        if (cred == null){
            cred = authInfo;
        }

        // The super-class name is passed on only on the ObjRef path. The URL path invokes against
        // className instead.
        if (objRef != null){
            RemoteInvoker.invokeRemote(
                    objRef, remoteName, format, methodName, sig, fArgs, hints, cred, encryptInfo, superClassName);
        } else {
            RemoteInvoker.invokeAtUrl(URI, assemblyName, className, methodName, format, sig, fArgs, hints, cred, encryptInfo);
        }
        if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_ACCESS)){
            Log.log(Log.VERBOSE, Log.OBJECT_ACCESS, "End Invoke for " + superClassName
                    + "." + methodName + " at " + URI + " using " + format);
        }
    }



    /**
     * Set a property on the remote object
     *
     * @param propertyName The name of the property
     * @param propValue    The value of the property
     * @param propType     The type of the property
     *                     May be one of:<br>
     *                     <code>BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, BOOLEAN, CHAR, STRING, OBJECT_BY_VALUE, OBJECT_BY_REF</code>
     *                     or
     *                     <code>ARRAY OR'D WITH (one of the above)<code>
     */
    public void setProperty(String propertyName, Object propValue, int propType){
        RemoteInvoker.setRemoteValue(objRef, propertyName, propValue, propType);
    }

    /**
     * Get a property on the remote object
     *
     * @param propertyName The name of the property
     * @param propType     The type of the property
     *                     May be one of:<br>
     *                     <code>BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, BOOLEAN, CHAR, STRING, OBJECT_BY_VALUE, OBJECT_BY_REF</code>
     *                     or
     *                     <code>ARRAY OR'D WITH (one of the above)<code>
     */
    public Object getProperty(String propertyName, int propType){
        return RemoteInvoker.getRemoteValue(objRef, propertyName, propType);
    }

    /**
     * Set a field on the remote object (does nothing)
     *
     * @param propertyName The name of the property
     */
    public void setField(String propertyName, Object propValue, int propType){

    }

    /**
     * Get a field on the remote object (always returns null)
     *
     * @param propertyName The name of the property
     */
    public Object getField(String propertyName){
        return null;
    }

    /**
     * Returns a String corresponding to a Globally Unique Identifier.
     *
     * @return a <code>String</code> representation of a GUID
     */
    public static String getGuid(){
        return new GuidGenerator().toString();
    }

    /**
     * Get the proxy's instance's <code>ObjRef</code>.
     *
     * @return an <code>ObjRef</code> value
     */
    public com.dorrotor.janet.remoting.ObjRef getObjRef(){
        return objRef;
    }

    /**
     * Register authentication credentials
     *
     * @param userName the user name
     * @param password the password
     * @param host     hostname to apply authentication to
     * @param port     the port to apply authentication to
     * @param scheme   the scheme to apply authentication to
     */
    public static void setAuthentication(String userName, String password, String host, String port, String scheme){
        Credentials.register(userName, password, host, port, scheme);
    }

    /**
     * Returns an ILease implementation to control the lease
     *
     * @return the lease object
     */

    public ILease getLifetimeService() throws RemoteException{
        // Only an activated or wrapped instance has a lease. Without an ObjRef this throws.
        if (objRef != null){
            // One-element array used as the out slot that receives the RETURN value.
            ILease[] ret = new ILease[1];
            invokeSuperClassMethod(
                    "GetLifetimeService", new int[]{RemoteProxy.RETURN | RemoteProxy.OBJECT_BY_REF},
                    new Object[]{ret}, new String[]{"com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ILease"}, "System.MarshalByRefObject");
            return ret[0];
        } else {
            throw new RemoteException("Server activated classes cannot retrieve a Lease");
        }
    }
}
