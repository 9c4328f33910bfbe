/*
 * Wraps a lazily created JNDI initial context that is used to look up remote home objects and
 * narrow them to a requested class. Callers may add environment properties with setProperty before
 * the context exists, and loadInitialContext merges them with the "default" server configuration
 * to build the context once. lookup creates the context when it is absent, narrows the found
 * object, and registers a pass-by-reference copy of the default server configuration under the
 * result's class name if that name has none. Naming and cast failures reach callers as
 * RemoteException.
 */
package com.dorrotor.janet.control;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;
import com.dorrotor.janet.configuration.ServerConfigMap;
import com.dorrotor.util.logging.Log;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class EjbContext {
	/**
	 * Read only while the initial context is being built, so values set after the first load or
	 * lookup never reach the context.
	 */
	private Properties properties = new Properties();
	private InitialContext initialContext;
	
	public EjbContext() {
	};
	
	/**
	 * Sets a JNDI environment property used when the initial context is created.
	 */
	public void setProperty(String name, String value) {
	    if (Log.isEnabled(Log.VERBOSE, Log.LOG_ALL))
	        Log.log(Log.VERBOSE, Log.LOG_ALL, "Setting property '" + name + "'='" + value + "' on " + this);
		properties.setProperty(name,value);
	}
	
	/**
	 * Creates the JNDI initial context if it does not exist yet, using the properties
	 * set on this context completed by the "default" server configuration.
	 *
	 * @throws  RemoteException  if the initial context could not be created
	 */
	public synchronized void loadInitialContext () throws RemoteException {
		// The method is synchronized, so the context is created once and later calls return at
		// once.
		if (initialContext != null)
			return;

        if (Log.isEnabled(Log.VERBOSE, Log.LOG_ALL))
            Log.log(Log.VERBOSE, Log.LOG_ALL, "Loading initial context for " + this);
        
		ServerConfig serverConfig = CommonConfig.getConfig().getServerConfig("default");
		
		String providerURL = serverConfig.getProviderURL ();
		String initialContextFactory = serverConfig.getInitialContextFactory ();
		try {
        	if (initialContext == null) {
        		// Copies only the default-configuration properties that the caller has not already
        		// set, so setProperty values take priority; for a key set in both places, the
        		// caller's value is kept.
        		Hashtable props = CommonConfig.getConfig().getServerConfig("default").getPropertiesConfig().getHashtable();
        		Object [] keys = props.keySet().toArray();
        		for (int j = 0; j < keys.length; j++) {
        			String key = (String)keys[j];
        			if (!properties.containsKey(key)) {
	        			String value = (String)props.get(key);
	        			properties.put(key,value);
        			}
        		}
        		
        		// The configured factory and provider URL are added only if neither the caller nor
        		// the properties configuration supplied that key and the configured value is not
        		// empty.
        		if (!properties.containsKey(Context.INITIAL_CONTEXT_FACTORY) && !"".equals(initialContextFactory))
        			properties.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
        		if (!properties.containsKey(Context.PROVIDER_URL) && !"".equals(providerURL))
        			properties.put(Context.PROVIDER_URL, providerURL);
        		
        		// With no properties at all, the no-argument constructor lets JNDI take its
        		// environment from its standard sources, such as system properties.
        		if (properties.size() > 0) {
                    if (Log.isEnabled(Log.VERBOSE, Log.STARTUP))
                        Log.log(Log.VERBOSE, Log.STARTUP, "Getting initial context, initialContextFactory = " + initialContextFactory + ", providerURL = " + providerURL);
                    if (Log.isEnabled(Log.VERBOSE, Log.STARTUP))
                        Log.log(Log.VERBOSE, Log.STARTUP, "Properties are " + properties);
        			initialContext = new InitialContext (properties);
        		}
        		else {
                    if (Log.isEnabled(Log.VERBOSE, Log.STARTUP))
                        Log.log(Log.VERBOSE, Log.STARTUP, "Getting initial context, no properties");
        			initialContext = new InitialContext ();
        		}
        	}
            if (initialContext != null) {
                if (Log.isEnabled(Log.VERBOSE, Log.STARTUP))
                    Log.log(Log.VERBOSE, Log.STARTUP, "Received initial context, initialContextFactory = " + initialContextFactory + ", providerURL = " + providerURL);
            }
            else
            	throw new RemoteException ("Initial context returned null,initialContextFactory = " + initialContextFactory + ", providerURL = " + providerURL);
        } catch (NamingException e) {
        	// Only the explanation text of the NamingException is carried into the message; the
        	// exception itself is not attached as a cause.
        	throw new RemoteException ("Connection to application server failed, initialContextFactory = " + initialContextFactory + ", providerURL = " + providerURL + " " + (e.getExplanation()));
        }
	}

	/**
	 * Does a JNDI lookup of the given name, narrows the result to the given class
	 * and returns it. The initial context is loaded first if needed. If no server
	 * configuration exists for the class of the returned object, a pass-by-reference
	 * copy of the default configuration is registered for it.
	 *
	 * @param  ejbHomeClass  the home interface class to lookup
	 * @param  jndiName  the JNDI name to use
	 * @throws  RemoteException  if the lookup or the narrowing failed or returned null
	 */
	
	public Object lookup (Class ejbHomeClass, String jndiName) throws RemoteException {
        if (Log.isEnabled(Log.VERBOSE, Log.LOG_ALL))
            Log.log(Log.VERBOSE, Log.LOG_ALL, "Doing lookup with class '" + ejbHomeClass + "; and JNDI Name '"+jndiName + "' on " + this);
        try {
        	// This check is not synchronized, but loadInitialContext checks again under its lock
        	// before it creates anything.
        	if (initialContext == null)
        		loadInitialContext ();

            if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_LIFETIME))
            	Log.log(Log.VERBOSE, Log.STARTUP, "Looking up "+ejbHomeClass);
        	
        	Object narrowedObj = initialContext.lookup(jndiName);
        	
        	if (narrowedObj == null)
        		throw new RemoteException ("Lookup for class " + ejbHomeClass + " returned null");
    		// Narrowing can throw ClassCastException when the object does not fit the requested
    		// class, which is mapped to RemoteException below.
    		narrowedObj = PortableRemoteObject.narrow(narrowedObj,ejbHomeClass);
    		if (narrowedObj == null)
    			throw new RemoteException("Narrow for class " + ejbHomeClass + " returned null");
    		
    		// The configuration is keyed by the runtime class of the narrowed object, which may
    		// differ from the requested interface name.
    		String retClass = narrowedObj.getClass().getName();
    		
    		ServerConfigMap serverConfigMap = CommonConfig.getConfig().getServerConfigMap();
    		
    		Object serverConfigObj = serverConfigMap.getServerConfig(retClass);
    		// Every setting is taken from the default configuration except pass-by-reference,
    		// which is forced on for this class.
    		if (serverConfigObj == null) {
    			ServerConfig defaultConfig = serverConfigMap.getServerConfig("default");
    			ServerConfig newConfig = new ServerConfig();
    			newConfig.setActivationMode(defaultConfig.getActivationMode());
    			newConfig.setAssemblyName(defaultConfig.getAssemblyName());
    			newConfig.setEncryptAlgorithm(defaultConfig.getEncryptAlgorithm());
    			newConfig.setEncryptProtocol(defaultConfig.getEncryptProtocol());
    			newConfig.setInitialContextFactory(defaultConfig.getInitialContextFactory());
    			newConfig.setLeaseTime(defaultConfig.getLeaseTime());
    			newConfig.setLeaseUnit(defaultConfig.getLeaseUnit());
    			newConfig.setPassByReference(true);
    			newConfig.setPropertiesConfig(defaultConfig.getPropertiesConfig());
    			newConfig.setProviderURL(defaultConfig.getProviderURL());
    			newConfig.setRenewOnCallTime(defaultConfig.getRenewOnCallTime());
    			newConfig.setRenewOnCallUnit(defaultConfig.getRenewOnCallUnit());
    			newConfig.setURI(defaultConfig.getURI());
    			// After registration, later lookups that return the same class find this entry and
    			// skip the copy.
    			serverConfigMap.putServerConfig(retClass, newConfig);
    			
	            if (Log.isEnabled(Log.VERBOSE, Log.OBJECT_ACCESS))
	                Log.log(Log.VERBOSE, Log.STARTUP, "Setting Context Lookup byRef setting for: " + retClass);
    		}
    		return narrowedObj;
            
            
        } catch (NamingException e) {
            throw new RemoteException ("Lookup for class " + ejbHomeClass + " returned threw: " + e.getMessage());
        } catch (ClassCastException ne) {
        	throw new RemoteException("Lookup for class " + ejbHomeClass + " returned threw: " + ne.getMessage());
        }    
    }
}
