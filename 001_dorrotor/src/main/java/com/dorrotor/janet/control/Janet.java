package com.dorrotor.janet.control;

import com.dorrotor.janet.CustomException;
import com.dorrotor.janet.InvocationListener;
import com.dorrotor.janet.JanetProperties;
import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelFactory;
import com.dorrotor.janet.channels.secureremoting.SessionKeyFactory;
import com.dorrotor.janet.channels.tcp.SocketPool;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.JanetConfig;
import com.dorrotor.janet.configuration.LoggingConfig;
import com.dorrotor.janet.configuration.ServerConfig;
import com.dorrotor.janet.configuration.ServerConfigMap;
import com.dorrotor.janet.remoting.LeaseValidator;
import com.dorrotor.janet.remoting.RemotingClient;
import com.dorrotor.janet.remoting.RemotingFormatter;
import com.dorrotor.janet.remoting.SingletonManager;
import com.dorrotor.janet.serialization.MethodInvoker;
import com.dorrotor.janet.serialization.SerializationRegistry;
import com.dorrotor.util.logging.ILogger;
import com.dorrotor.util.logging.Log;
import com.dorrotor.util.xml.XmlException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The class which performs the client-side initialization and ShutDown of Janet.
 */
public class Janet {

	// Constant and variable declarations
	private static String configFileName = JanetProperties.getConfigFromFile();
	/**
	 * Guards every init variant so configuration, logging and channels are set up once until
	 * shutdown clears it.
	 */
	private static boolean initialized = false;
	private static boolean internalLogging = JanetProperties.isInternalLogging();
	private static boolean servletMode = false;

	/**
	 * Prevents outside instantiation.
	 */
	private Janet() {
	}
	
	  static {
	    // Falls back to janet.xml when no config file is configured.
	    if (configFileName == null)
	      configFileName = "janet.xml";

	    // Registers objects under fixed identifiers.
	    String JS = "{26C65C80-90D1-46b5-A8D2-ED97AFFB9D35}";
	    // These identifiers are registered once when the class loads, before any init call.
	    String EX = "{A1674ECC-3B59-4361-B1FD-8D88655710D3}";
	    String TO = "{6FA6EF54-727C-4fcc-9DF8-34F6BC480072}";
	    String CD = "{F045EA0A-61A9-42da-8718-ADFDD6E65E77}";
	    RemotingClient.register(JS, new Object());
	    RemotingClient.register(EX, new Object());
	    // This entry holds Integer.MAX_VALUE rather than a plain marker object.
	    RemotingClient.register(TO, new Integer(Integer.MAX_VALUE));
	    RemotingClient.register(CD, new Object());

	  }
  	static Class configClass;
	
	/**
	 * Initializes Janet by loading the <code>com.dorrotor.janet.configuration.CommonConfig</code>
	 * class using the config file named by the Janet Properties file.
	 *
	 * This method should be called in any client application requiring use of Janet.
     *
     * @see com.dorrotor.janet.control.Janet#init(Object,InputStream)
	 */
	public static synchronized void init () throws RemoteException {
		if (!initialized) {
			InputStream inputStream = null;
			try { // create FileInputStream for given filename
				// The file system is tried first; only if that fails is the same name looked up at
				// the root of the classpath.
				inputStream = new FileInputStream(Janet.configFileName);
			} catch (IOException ie) { // if this fails, try checking inside the jarfile
				Class cls = configClass != null ? configClass : (configClass = class$("com.dorrotor.janet.control.Janet"));
				// The leading slash makes the name absolute, so it is not resolved relative to
				// this class's package.
				inputStream = cls.getResourceAsStream("/"+Janet.configFileName);
				if (inputStream == null) {
					throw new RemoteException ("Error loading config File: " + Janet.configFileName + " " + ie.getMessage());
				}
			}
			// A null servlet means servletMode stays false, so channels are registered for the
			// configured ports.
			init(null, inputStream);
		}
	}
	
    /**
     * Does not attempt to read a config file at all. This configuration must be
     * set using a xxxxxxConfig object from outside of the Janet class. If the
     * given object's class is outside of the Janet package it will throw an
     * exception...this method is reserved for internal use.
     * 
     * @see com.dorrotor.janet.control.Janet#init(Object,InputStream)
     */
    public static synchronized void initWithoutConfigurationFile(Object obj)
            throws RemoteException {
        // Only objects of classes in this package tree may mark the runtime initialized without
        // reading configuration.
        if (!obj.getClass().getName().startsWith("com.dorrotor.janet"))
            throw new RemoteException("This method is only to be used internally");
        if (!initialized)
            initialized = true;
    }
	
	/**
	 * Initializes Janet by loading the <code>com.dorrotor.janet.configuration.CommonConfig</code>
	 * class using configuration information retrieved using the specified input stream.
	 * 
	 * @param inputStream the stream to read XML config values from.
	 */
	public static synchronized void init (Object servlet, InputStream inputStream) throws RemoteException {
		init(servlet, inputStream, null);
	}
	
	/**
	 * Used to init Janet using a JanetConfig object
	 * @param config a valid JanetConfig object
	 */
	public static synchronized void init (Object servlet, JanetConfig config) throws RemoteException, IOException, XmlException {
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    config.writeConfigToStream(output);
	    
	    // The servlet argument is not forwarded, so this path never enables servlet mode.
	    Janet.init(null, new ByteArrayInputStream(output.toByteArray()));
	}

    /**
     * Used to init Janet using a JanetConfig object This version allows users
     * to supply their own ILogger instead of using the ones provided with Janet
     * 
     * @param config
     *            a valid JanetConfig object
     */
    public static synchronized void init(Object servlet, JanetConfig config,
            ILogger logger) throws RemoteException, IOException, XmlException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        config.writeConfigToStream(output);

        // As in the overload above, the servlet is dropped and null is passed on.
        Janet.init(null, new ByteArrayInputStream(output.toByteArray()), logger);
    }
	
	/**
	 * Initializes Janet by loading the <code>com.dorrotor.janet.configuration.CommonConfig</code>
	 * class using configuration information retrieved using the specified input stream.
	 * If the stream is null, the config file is read instead.
	 * 
     * This version allows users to supply their own ILogger instead of using the
     * ones provided with Janet
     * 
	 * @param inputStream the stream to read XML config values from.
	 */
	public static synchronized void init (Object servlet, InputStream inputStream, ILogger logger) throws RemoteException {
		if (!initialized) {
			
			if (servlet == null) {
				servletMode = false;
			} else if (servlet.getClass().getName().equals("com.dorrotor.janet.JanetServlet")) {
				servletMode = true;
			} else {
				servletMode = false;
			}
			
			CommonConfig config = CommonConfig.getConfig();
			try {
				if (inputStream == null) {
					config.readFromFile(configFileName);
				} else {
					config.readFromStream(inputStream);
				}
			} catch (IOException ioex) { 
				// The message names configFileName even when the configuration came from a stream.
				throw new RemoteException ("Error reading file " + configFileName + ": " + ioex.toString());
			} catch (XmlException xmlEx) {
				throw new RemoteException ("Error reading file " + configFileName + ": " + xmlEx.toString());
			}
			LoggingConfig loggingConfig = config.getLoggingConfig();
				
			try {
			    long live = loggingConfig.getLogFilter();
                // Internal logging adds the 0x10000000 bit to the configured filter mask.
                if (internalLogging)
                    live |= 0x10000000L;
                // A log level of 0 leaves logging off, and no log file is created.
                if (loggingConfig.getLogLevel() != 0) {
                    if (logger != null) {
                        Log.startWithListener(loggingConfig.getLogLevel(), live, logger);
                    } else {
                        // The log file is opened without append, so an existing file is
                        // overwritten.
                        Log.startLogging(new java.io.FileWriter(loggingConfig.getLogFile()), loggingConfig.getLogLevel(), live);
                    }
                }
			} catch (IOException ie) {
				throw new RemoteException ("Error creating log file " + loggingConfig.getLogFile() + ": " + ie.toString());
			}

			// Default serializers must be in place before channels are registered and can receive
			// calls.
			SerializationRegistry.registerDefaults();
			
			if (! servletMode) {
				// Register a channel for each distinct port among the configured server URIs.
				ServerConfigMap serverConfigMap = config.getServerConfigMap();
				// A configuration without a ServerMap serves nothing.
				String[] keys = serverConfigMap == null ? new String[0] : serverConfigMap.getKeys();
				// Several server entries may share a port; only the first URI seen on each port
				// gets a channel.
				Hashtable usedPorts = new Hashtable();
				for (int i = 0; i < keys.length; i++) {
					ServerConfig serverConfig = config.getServerConfig(keys[i]);
					String strUri = serverConfig.getURI();
					
					// Entries with a blank URI expose no local channel and are skipped.
					if (!(strUri.trim().equals(""))) {
						try {
                            URL uri = ChannelFactory.createUrl(strUri);
                            if (usedPorts.containsKey(new Integer(uri.getPort())))
                                continue;
                            usedPorts.put(new Integer(uri.getPort()), "");
                            ChannelFactory.register(uri, new RemotingFormatter(), config.getTcpServerConfig());
                            // This runs once per registered channel, and in servlet mode it runs
                            // once without any channel.
                            LeaseValidator.start(config.getLeaseManagerPollTime());
                    		
                        } catch (MalformedURLException ue) {
                            throw new RemoteException ("Bad Local Object URI " + serverConfig.getURI());
                        }
					}			
				}
			} else {
				LeaseValidator.start(config.getLeaseManagerPollTime());
			}
			SessionKeyFactory.start();
			
			Vector v = config.getExceptionMappings();
			
			Enumeration exceptEnum = v.elements();
			while (exceptEnum.hasMoreElements()) {
				String exceptStr = (String)exceptEnum.nextElement();
				// Each configured exception name is mapped to itself.
				CustomException.addCustomExceptionMapping(exceptStr,exceptStr);
			}
            
			// Set initialized boolean to true.
			initialized = true;
		}
	}

	/**
	 * If logging has been enabled, turns it off. This does not destroy the logging configuration in any way,
	 * just takes the pause button off.
	 */
	 public static void disableLogging () {
		Log.pause();
	}

	/**
	 * If logging has been enabled, turns it back on and picks up everthing from where it left off.
	 * This does not bring back the log if it was disabled otherwise.
	 */
	public static void reenableLogging () {
		Log.resume();
	}
  
	/**
	 * Returns the time until the lease of the given remote object expires.
	 *
	 * @param  remote  the remote to ascertain the expiration time of
	 * @return  the expiration time
	 */
	public static long timeToExpiration(Object remote) throws RemoteException {
		return LeaseValidator.timeToExpiration(remote);    
	}
	
	/**
     * Shutdown Janet. Channels, lease management and sockets are shut down.
     */
    public static synchronized void shutdown() {
        ChannelFactory.closeAll();
        LeaseValidator.stop();
        SessionKeyFactory.stop();
        try {
            // Socket close errors are ignored so the flag below is still reset.
            SocketPool.closeAllSockets();
        } catch (Exception ignore) {

        }
        // Clearing the flag lets a later init read the configuration again and re-register
        // channels.
        initialized = false;
    }
	
	public static String getAssembly(String className) throws RemoteException {
		String assemblyName = CommonConfig.getConfig().getServerConfig(className).getAssemblyName();
		if (assemblyName.trim().equals(""))
			throw new RemoteException("No assembly name found for class: " + className);
		// When the configured assembly for Credentials is a bare name with no comma, a fixed
		// version, culture and key token are appended to make it a fully qualified name.
		if (className.equals("com.dorrotor.janet.Credentials") && (assemblyName.indexOf(',') < 0))
			return assemblyName + ", Version=0.0.0.0, Culture=neutral, PublicKeyToken=null";
		return assemblyName;
	}
	
	/**
	 * Janet internal method.
	 */
	public static boolean internal_X() {
		return servletMode;
	}
	
	/**
	 * Returns the specified singleton instance.
	 * 
	 * @param className String representing either a windows class name or a Java interface/class name.
	 * 
	 * @return The specified singleton instance
	 * 
	 * @throws RemoteException is thrown if the singleton could not be obtained
	 */
    public static Object getSingletonInstance(String className) throws RemoteException {
       return SingletonManager.getInstance(className);
    }

    /**
     * Add an invocation listener.
     * 
     * @see com.dorrotor.janet.InvocationListener
     */
    public static void addInvocationListener(InvocationListener listener) {
        MethodInvoker.addListener(listener);
    }
    
    /**
     * Remove an invocation listener.
     * 
     * @see com.dorrotor.janet.InvocationListener
     */
    public static void removeInvocationListener(InvocationListener listener) {
        MethodInvoker.removeListener(listener);
    }
    
	/**
	 * Gets the version of Janet.
	 *
	 * @return the version of Janet.
	 */
  public static String getVersion() {
		// Each half is "unknown" when the package or its manifest version is absent; quotes in the
		// version are replaced by spaces and trimmed.
		String s = new StringBuffer()
		.append(Package.getPackage("com.dorrotor.janet") != null ? Package.getPackage("com.dorrotor.janet").getSpecificationVersion() != null ? Package.getPackage("com.dorrotor.janet").getSpecificationVersion().replace('"',' ').trim() : "unknown" :"unknown")
		.append(".")
		.append(Package.getPackage("com.dorrotor.janet") != null ? Package.getPackage("com.dorrotor.janet").getImplementationVersion() != null ? Package.getPackage("com.dorrotor.janet").getImplementationVersion().replace('"',' ').trim() : "unknown" :"unknown")
		.toString();
		return s;
	}
  
  	static Class class$(String className) {
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException e) {
    		// A missing class is rethrown as an Error, matching the behaviour of a class literal.
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}
