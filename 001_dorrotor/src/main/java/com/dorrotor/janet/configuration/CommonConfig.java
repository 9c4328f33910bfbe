/*
 * Root of the client and server settings tree, a settings node named "JaNETConfiguration" whose
 * children are scalar string values and nested config nodes stored under fixed keys. Getters
 * return the stored child or a shared static default object or string, so a missing section still
 * yields usable values. Per-namespace client and server settings live in two map nodes, looked up
 * by name, then by the "default" entry, then by the static default. The whole tree is loaded from
 * or saved to XML, and the static useSingleton flag switches off the lazy creation and fallback
 * steps in getConfig and the namespace lookups.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;
import com.dorrotor.util.xml.XmlException;
import com.dorrotor.util.xml.XmlReader;
import com.dorrotor.util.xml.XmlWriter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * CommonConfig is the top level client and server settings class.
 *
 * Various static default values are also avaliable from <CODE>this</CODE>
 * class structure.  They are returned for settings that are not present.
 */

public class CommonConfig extends SettingsNode {

	private static CommonConfig instance = null;

	public static boolean flowFlag;
	public static final int REMOTING_VERSION_10 = 10;
	public static final int REMOTING_VERSION_11 = 11;
	public static final int REMOTING_VERSION_20 = 20;
	public static String DEFAULT_REMOTING_VERSION = String.valueOf(REMOTING_VERSION_11);
	public static final String DEFAULT_WRAPPER_MAPPINGS = "TRUE";
	public static final String DEFAULT_CONNECTION_POOLING = "TRUE";
	public static final String DEFAULT_RUN_WEBSERVER = "FALSE";
    public static final String DEFAULT_EXCEPTION_MAPPING = "";
	public static final String DEFAULT_USE_JANET_HTTP_CLIENT = String.valueOf(true);
    public static final String DEFAULT_TCP_IP_THREAD_POOL_SIZE = String.valueOf(20);

    // defaults classes
    public static final ClientConfig DEFAULT_CLIENT_CONFIG        = new ClientConfig();
    /**
     * These default objects are single static instances shared by every CommonConfig, and getters
     * hand them out directly, so changing one returned for a missing section changes the default
     * seen everywhere.
     */
    public static final ServerConfig DEFAULT_SERVER_CONFIG        = new ServerConfig();
    public static final LicenseConfig DEFAULT_LICENSE_CONFIG      = new LicenseConfig();
    public static final WebServerConfig DEFAULT_WEBSERVER_CONFIG  = new WebServerConfig();
    public static final ServerConfigMap DEFAULT_SERVER_CONFIG_MAP = new ServerConfigMap();
    public static final ClientConfigMap DEFAULT_CLIENT_CONFIG_MAP = new ClientConfigMap();
    public static final LoggingConfig DEFAULT_LOGGING_CONFIG      = new LoggingConfig();
    public static final TcpServerConfig DEFAULT_TCP_SERVER_CONFIG = new TcpServerConfig();
    public static final WarConfig DEFAULT_WAR_CONFIG              = new WarConfig();


    /**
     * Default name of configuration item
     */
    public static final String DEFAULT_STRING = "default";

    /**
     * Default poll time of the LeaseManager thread, in seconds
     */
    public static final String DEFAULT_LEASE_MANAGER_POLL_TIME_SECONDS = Integer.toString(30);

    /**
     * When useSingleton is false the shared instance is created on the first call and reused
     * afterwards; when it is true this returns whatever instance an earlier call made while the
     * flag was false, or null.
     */
    public static CommonConfig getConfig() {
    	CommonConfig config = instance;
    	if (!useSingleton){
    	      if (config == null) {
    	            instance = new CommonConfig();
    	      }
    	      config = instance;
    	}
    	return config;
    }

    /**
     * Set up intial config object.
     */
    public CommonConfig() {
        super("JaNETConfiguration");
    }

    public LoggingConfig getLoggingConfig() {
	// Passes the shared default as the fallback for an absent LoggingSettings section; the other
	// section getters below follow the same pattern with their own keys.
	return (LoggingConfig)getChildOr("LoggingSettings", DEFAULT_LOGGING_CONFIG);
    }


    public void setWarConfig(WarConfig wc) {
		children.put("WarSettings", wc);
    }


    public WarConfig getWarConfig() {
		return (WarConfig)getChildOr("WarSettings", DEFAULT_WAR_CONFIG);
    }


    public void setLicenseConfig(LicenseConfig lc) {
	children.put("Dorrotor-License", lc);
    }


    public LicenseConfig getLicenseConfig() {
		return (LicenseConfig)getChildOr("Dorrotor-License", DEFAULT_LICENSE_CONFIG);
    }


    public void setLoggingConfig(LoggingConfig loggingConfig) {
		children.put("LoggingSettings", loggingConfig);
    }


    public WebServerConfig getWebServerConfig() {
		return (WebServerConfig)getChildOr("WebServerConfig", DEFAULT_WEBSERVER_CONFIG);
    }


    public void setWebServerConfig(WebServerConfig webServerConfig) {
	    children.put("WebServerConfig", webServerConfig);
    }


    public TcpServerConfig getTcpServerConfig() {
	return (TcpServerConfig)getChildOr("TcpServerSettings", DEFAULT_TCP_SERVER_CONFIG);
    }


    public void setTcpServerConfig(TcpServerConfig tcpServerConfig) {
	children.put("TcpServerSettings", tcpServerConfig);
    }


    public void setGenerateWrappers(boolean b) {
		setValue("GenerateWrappers", b ? "TRUE" : "FALSE");
    }


    public boolean getGenerateWrappers() {
		// Only a case-insensitive "TRUE" counts as true, so any other stored text such as "yes"
		// reads as false; the setter writes "TRUE" or "FALSE" to match.
		return (getValue("GenerateWrappers", DEFAULT_WRAPPER_MAPPINGS).equalsIgnoreCase("TRUE"));
    }

    public void setRemotingVersion(int version) {
		setValue("RemotingVersion", String.valueOf(version));
    }


    public int getRemotingVersion() {
        // Integer.decode accepts hex such as "0x14" and treats a leading zero as octal, so a
        // stored "010" reads as 8; the default is "11", REMOTING_VERSION_11.
        return Integer.decode(getValue("RemotingVersion", DEFAULT_REMOTING_VERSION)).intValue();
    }


    public boolean getConnectionPooling() {
		return (getValue("ConnectionPooling", DEFAULT_CONNECTION_POOLING).equalsIgnoreCase("TRUE"));
    }


    public void setConnectionPooling(boolean pooling) {
		setValue("ConnectionPooling", pooling ? "TRUE" : "FALSE");
    }


    public boolean getRunWebserver() {
    		return (getValue("RunWebserver", DEFAULT_RUN_WEBSERVER).equalsIgnoreCase("TRUE"));
    }


    public void setRunWebserver(boolean run) {
		setValue("RunWebserver", run ? "TRUE" : "FALSE");
    }

	public void setUseJanetHttpClient(boolean use) {
		setValue("UseJanetHttpClient", String.valueOf(use));
	}
	public boolean getUseJanetHttpClient() {
		// Boolean.valueOf is also case-insensitive, and the setter writes lowercase "true" or
		// "false" rather than the uppercase form used by the other flags.
		return Boolean.valueOf(getValue("UseJanetHttpClient", DEFAULT_USE_JANET_HTTP_CLIENT)).booleanValue();
	}

	/**
	 * Get polling configuration for LeaseManager thread
	 */
    public int getLeaseManagerPollTime() {
		// Seconds, default 30; non-numeric text throws NumberFormatException.
		return Integer.parseInt(getValue("LeaseManagerPollTime", DEFAULT_LEASE_MANAGER_POLL_TIME_SECONDS));
    }

	/**
	 * Set polling configuration for LeaseManager thread
     * @param pollTimeSecs new poll time in seconds
	 */
    public void setLeaseManagerPollTime(int pollTimeSecs) {
		children.put("LeaseManagerPollTime", Integer.toString(pollTimeSecs));
    }

	/**
	 * Get string format of exception mappings
	 */
    public Vector getExceptionMappings() {
		Vector output = new Vector();

		String mappings = getValue("ExceptionMappings", DEFAULT_EXCEPTION_MAPPING);
		// Entries are separated by ";", and StringTokenizer skips empty tokens, so "a;;b" and
		// ";a;b" both yield the two entries a and b; with useSingleton false an empty setting
		// yields an empty Vector.
		StringTokenizer st = new StringTokenizer(mappings, ";");
		if (CommonConfig.useSingleton)
			output.add(st.nextToken());
		for( ; st.hasMoreTokens(); )
		{
			String configline = st.nextToken();
			
			output.add(configline);
		}

		return output;
    }

    public void setExceptionMappings(Vector exceptionMappings) {
    	String stringMappings ="";
	  	for(Enumeration e = exceptionMappings.elements(); e.hasMoreElements(); ) {
	  		String element = (String)e.nextElement();
			// Each element is prefixed with ";", so entries a and b build ";a;b"; with
			// useSingleton false the leading separator is cut below, storing "a;b", which
			// getExceptionMappings splits back into the same two entries.
			stringMappings = stringMappings + ";" + element;
		}

	  	if(!CommonConfig.useSingleton){
	  	    if(stringMappings.length()> 0)
	  	        stringMappings = stringMappings.substring (1);
	  	}

	  	setValue("ExceptionMappings", stringMappings);

    }

    /** @return the client configuration map <CODE>ClientConfigMap</CODE> */
    public ClientConfigMap getClientConfigMap() {
		// Passes null as the fallback, so an absent ClientMap yields null here; setClientConfig
		// and getClientConfig check for that when useSingleton is false.
		return (ClientConfigMap)getChildOr("ClientMap", (ClientConfigMap)null);
    }


    /** @param ccm the client configuration map <CODE>ClientConfigMap</CODE> */
    public void setClientConfigMap(ClientConfigMap ccm) {
    	children.put("ClientMap", ccm);
    }


    /**
     * Sets the configuration object for a client namespace being remoted.
     *
     * @param namespace namespace of the remoted object
     * @param clientConfig the configuration for the corresponding namespace
     *
     */
    public void setClientConfig(String namespace, ClientConfig clientConfig) {
	    ClientConfigMap ccm = getClientConfigMap();
        // With useSingleton false, a missing map is created and attached before the put, so the
        // first namespace added also creates the ClientMap section.
        if (!CommonConfig.useSingleton && ccm == null) {
    		ccm = new ClientConfigMap();
    		setClientConfigMap(ccm);
        }
		ccm.putClientConfig(namespace, clientConfig);
    }

	/**
     * Returns the client configuration for a particular namespace.
	 */
    public ClientConfig getClientConfig(String namespace) {
    		ClientConfig clientConfig = null;
	    ClientConfigMap ccm = getClientConfigMap();
    		// Lookup order with useSingleton false: the exact namespace, then the entry named
    		// "default", then the shared DEFAULT_CLIENT_CONFIG, so a caller gets a non-null config
    		// even with no ClientMap at all.
    		if (!CommonConfig.useSingleton && ccm == null)
    			return DEFAULT_CLIENT_CONFIG;
    		clientConfig = ccm.getClientConfig(namespace);
    		if (!CommonConfig.useSingleton && clientConfig == null)
    		{
	    		clientConfig = ccm.getClientConfig(DEFAULT_STRING);
	    		if (!CommonConfig.useSingleton && clientConfig == null)
	    			clientConfig = DEFAULT_CLIENT_CONFIG;
    		}
		return clientConfig;
    }


    public ServerConfigMap getServerConfigMap() {
		return (ServerConfigMap)getChildOr("ServerMap", (ServerConfigMap)null);
    }


    public void setServerConfigMap(ServerConfigMap scm) {
		children.put("ServerMap", scm);
    }


	/**
     	 * Sets the configuration object for a server namespace.
	 *
     	 * @param name the name of the namespace
      	 * @param serverConfig the configuration for the corresponding
		 *        namespace
	 *
	 */
    public void setServerConfig(String name, ServerConfig serverConfig) {
	    ServerConfigMap scm = getServerConfigMap();
        if (!CommonConfig.useSingleton && scm == null) {
    		scm = new ServerConfigMap();
    		setServerConfigMap(scm);
        }
		scm.putServerConfig(name, serverConfig);
    }

	/**
     * Returns the server configuration for a particular namespace.
	 */
    public ServerConfig getServerConfig(String name) {
    	ServerConfig serverConfig = null;
	    ServerConfigMap scm = getServerConfigMap();
    	  // Same fallback chain as getClientConfig: the named entry, then the "default" entry,
    	  // then DEFAULT_SERVER_CONFIG, applied only when useSingleton is false.
    	  if (!CommonConfig.useSingleton && scm == null)
    		  return DEFAULT_SERVER_CONFIG;

    	   serverConfig = scm.getServerConfig(name);
    	   if (!CommonConfig.useSingleton && serverConfig == null)
    	   {
    		   serverConfig = scm.getServerConfig(DEFAULT_STRING);
    		   if (!CommonConfig.useSingleton && serverConfig == null)
    			   serverConfig = DEFAULT_SERVER_CONFIG;
    	   }
		return serverConfig;
    }

	/**
	 * Replaces all settings with those read from the given xml file.
	 */
	public void readFromFile(String filename) throws
			IOException, XmlException {
		// Existing children are discarded before parsing, so settings absent from the file revert
		// to their defaults, and a parse that fails partway leaves only what was read so far.
		children = new Hashtable();
		FileReader fileIn = new FileReader(filename);
		XmlReader in = new XmlReader(
			new BufferedReader(fileIn));
		in.readHeader();
		readChildren(in);
		fileIn.close();
	}


	/**
     * @param s an <CODE>InputStream</CODE> of xml.
	 */
	public void readFromStream(InputStream s) throws
			IOException, XmlException {
		children = new Hashtable();
		XmlReader in = new XmlReader(
			new BufferedReader(new InputStreamReader(s)));
		in.readHeader();
		readChildren(in);
		// Unlike writeToStream, this closes the caller's stream after reading.
		s.close();
	}


	/**
     * This will overwrite any existing file of the given <CODE>filename</CODE>.
     * @param filename the full path of the config file to write to.
	 */
	public void writeToFile(String filename) throws
			IOException, XmlException {
		XmlWriter out = new XmlWriter(new Hashtable());
		// The whole tree is serialized into the XmlWriter before the file is opened, so an
		// XmlException from writeElement leaves any existing file untouched.
		writeElement(out);

		FileOutputStream fileOut = new FileOutputStream(filename);
		out.writeTo(new DataOutputStream(fileOut));
		fileOut.close();

	}


	public void writeToStream(OutputStream s) throws IOException,
			XmlException {
		DataOutputStream dos = new DataOutputStream(s);
		XmlWriter out = new XmlWriter(new Hashtable());
		writeElement(out);
		out.writeTo(dos);
		// Flushes but does not close the stream; the caller keeps ownership of it.
		dos.flush();
	}

    /**
     * Static and shared by every instance; getConfig, the namespace map methods and the
     * exception-mapping methods branch on it, and at false, the default, they create missing
     * objects and apply the fallbacks described there.
     */
    public static boolean useSingleton = false;


}
