/*
 * Wraps one CommonConfig object behind validated getters and setters for logging, remoting, the
 * TCP server, the web server, named client and server class entries, WAR packaging settings,
 * exception mappings and product licenses. Setters reject bad values before touching anything,
 * write through to the nested section that commonConfig holds, and mark the object dirty. Loading
 * from a file or stream goes through CommonConfig and is followed by init, which creates any
 * required section that is missing. The file path and the dirty flag are shared by the read, write
 * and setter methods and are checked by writeWarFile. That method builds the WAR archive from the
 * saved configuration file, the WAR settings and the EJB references, so the configuration must be
 * written to a file first and left unchanged afterwards.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.janetlicense.LicenseConstants;
import com.dorrotor.janetlicense.LicenseDetails;
import com.dorrotor.util.xml.XmlException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Keeps no settings of its own besides the file path and dirty flag; every value read or written
 * lives in commonConfig or one of its nested sections, so two JanetConfig objects never share
 * state through this class.
 */
public class JanetConfig {
    // Log levels
    public static final int LOG_OFF     = 0;
    public static final int LOG_ERROR   = 1;
    public static final int LOG_WARNING = 2;
    /**
     * setLogLevel accepts exactly the closed range LOG_OFF to LOG_VERBOSE, 0 to 3; it tests only
     * the range, so any value in it is stored as given.
     */
    public static final int LOG_VERBOSE = 3;

    // Log masks
    public static final long LOG_STARTUP                = 1L;
    /**
     * Each mask is the previous one times 16, so each occupies its own hexadecimal digit: 0x1,
     * 0x10, 0x100 and so on up to 0x1000000 for LOG_CONNECTION, and masks can be combined with
     * bitwise OR without overlapping.
     */
    public static final long LOG_CONFIG                 = 16L;
    public static final long LOG_SECURITY               = 256L;
    public static final long LOG_OBJECT_LIFETIME        = 4096L;
    public static final long LOG_OBJECT_ACCESS          = 65536L;
    public static final long LOG_PARAMETER_DETAIL       = 1048576L;
    public static final long LOG_CONNECTION             = 16777216L;
    /**
     * LOG_ALL is the OR of the seven masks above: 1 + 16 + 256 + 4096 + 65536 + 1048576 + 16777216
     * = 17895697. setLogFilter only checks that a filter lies between LOG_NONE and this value, so
     * for example 17 (STARTUP plus CONFIG) is accepted while -1 or 17895698 is rejected.
     */
    public static final long LOG_ALL                    = 17895697L;
    public static final long LOG_NONE                   = 0L;

    // Remoting versions
    public static final int REMOTING_VERSION_10         = 10;
    /**
     * setRemotingVersion accepts these three exact values and nothing between them, so 12 or 15 is
     * rejected even though it lies between 11 and 20.
     */
    public static final int REMOTING_VERSION_11         = 11;
    public static final int REMOTING_VERSION_20         = 20;

    // Activation modes
    public static final int ACTIVATION_CLIENT           = 0;
    /**
     * Client entries accept only ACTIVATION_CLIENT and ACTIVATION_WEB_SERVICE; server entries also
     * accept ACTIVATION_SERVER_SINGLETON. Both defaults further down are 0, which is
     * ACTIVATION_CLIENT.
     */
    public static final int ACTIVATION_WEB_SERVICE      = 1;
    public static final int ACTIVATION_SERVER_SINGLETON = 2;

    // Channel data formats
    public static final String FORMAT_SOAP              = "SOAP";
    /**
     * Formats are compared with String.equals, so the check is case-sensitive: "soap" or "Binary"
     * is rejected by addClientClass and setFormat.
     */
    public static final String FORMAT_BINARY            = "binary";

    // Channel authentication methods
    public static final String AUTHENTICATION_NONE      = "None";
    /**
     * Authentication methods are matched case-sensitively with String.equals by addClientClass and
     * setAuthMethod; any string other than these four is rejected.
     */
    public static final String AUTHENTICATION_BASIC     = "Basic";
    public static final String AUTHENTICATION_DIGEST    = "Digest";
    public static final String AUTHENTICATION_BEST      = "Best";

    // Symmetric encryption algorithm names
    public static final String ALGORITHM_DES            = "des";
    /**
     * Only setEncryptAlgorithm checks against these names, again case-sensitively; addServerClass
     * stores no algorithm at all, so a new server entry keeps whatever ServerConfig starts with.
     */
    public static final String ALGORITHM_3DES           = "3des";
    public static final String ALGORITHM_RC2            = "rc2";
    public static final String ALGORITHM_RIJNDAEL       = "rijndael";

    // Time unit values
    public static final int TIME_IN_SECONDS             = 0;
    /**
     * The four units are contiguous from 0 to 3, which lets the lease and renew-on-call unit
     * checks be a single range test from TIME_IN_SECONDS to TIME_IN_DAYS.
     */
    public static final int TIME_IN_MINUTES             = 1;
    public static final int TIME_IN_HOURS               = 2;
    public static final int TIME_IN_DAYS                = 3;

    // WAR file deployment descriptor versions
    public static final String WAR_DESCRIPTOR_VERSION_22= "2.2";
    /**
     * setWarDescriptorVersion accepts only these two exact strings. writeWarFile sets
     * use22Descriptor only when the stored version equals "2.2"; any other stored value, 2.3
     * included, gives false.
     */
    public static final String WAR_DESCRIPTOR_VERSION_23= "2.3";

    // Types of EJB reference for use in WAR deployment descriptors
    public static final String EJB_REF_TYPE_SESSION     = "Session";
    /**
     * Reference types are compared with compareTo, so only an exact, case-sensitive match passes;
     * the one-argument addWarEjbReference uses the session type.
     */
    public static final String EJB_REF_TYPE_ENTITY      = "Entity";

    // Default settings
    public static final String DEFAULT_STRING                      = "default";

    // Lease settings
    public static final int DEFAULT_LEASE_MANAGER_POLL_TIME_SECONDS= 30;
    public static final int DEFAULT_TCP_BACKLOG                    = 0;

    // Thread pool settings
    public static final int DEFAULT_MIN_THREAD_POOL_SIZE           = 10;
    public static final int DEFAULT_MAX_THREAD_POOL_SIZE           = 10;
    public static final int DEFAULT_MIN_TP_THREADS_AVAILABLE       = 1;
    public static final int DEFAULT_TP_IDLE_INTERVAL_SECONDS       = 0;

    // Request queue settings
    public static final int DEFAULT_TCP_REQUEST_QUEUE_INITIAL_SIZE = 100;
    public static final int DEFAULT_TCP_REQUEST_QUEUE_MAX_SIZE     = 0;

    // Webserver settings
    public static final int DEFAULT_WEBSERVER_PORT             = 8080;
    public static final int DEFAULT_WEBSERVER_MAX_IDLE_TIMEMS  = 600000;
    public static final int DEFAULT_WEBSERVER_MAX_SERVER_THREADS
                                                                = 100;
    public static final int DEFAULT_WEBSERVER_MIN_SERVER_THREADS
                                                                = 10;
    public static final String DEFAULT_WEBSERVER_SERVER_NAME   = "JaNET";
    public static final String DEFAULT_WEBSERVER_SERVLET_MAPPING
                                                                = "JanetServlet";

    // Publish .NET object defaults
    public static final int DEFAULT_SERVER_ACTIVATION_MODE     = 0;

    // Create proxy defaults
    public static final int DEFAULT_CLIENT_ACTIVATION_MODE     = 0;

    // Lifetime settings
    public static final int DEFAULT_LEASE_TIME                 = 10;
    /**
     * Units use the TIME_IN_ constants, so 1 means TIME_IN_MINUTES: a default server entry gets a
     * lease of 10 minutes and a renew-on-call time of 10 minutes.
     */
    public static final int DEFAULT_LEASE_UNIT                 = 1;
    public static final int DEFAULT_RENEW_ON_CALL_TIME         = 10;
    public static final int DEFAULT_RENEW_ON_CALL_UNIT         = 1;

    /**
     * The single backing model; it is replaced only in the constructors and every accessor reads
     * or writes through it, so nothing is cached in this class.
     */
    private CommonConfig  commonConfig         = null;
    /**
     * Path of the file last read or successfully written; set to null by readConfigFromStream.
     * writeWarFile passes it on as the configuration file for the archive and refuses to run when
     * it is null or empty.
     */
    private String        configFilePath       = "";
    /**
     * Set to true by the setters, add and remove methods and exception-mapping setter; cleared
     * only by readConfigFromFile, readConfigFromStream and writeConfigToFile. writeWarFile refuses
     * to run while it is true.
     */
    private boolean       dirty                = false;

    /**
     * Builds an in-memory configuration with no file behind it, so configFilePath stays empty
     * until writeConfigToFile. If init adds the default client and server entries, the setters it
     * goes through leave dirty true, so a fresh object must be written to a file before
     * writeWarFile will accept it.
     */
    public JanetConfig() {
        // Initialize members to defaults
        commonConfig = new CommonConfig();
        // Explicitly apply the default values held by the common configuration
        commonConfig.setRemotingVersion(commonConfig.getRemotingVersion());
        commonConfig.setRunWebserver(commonConfig.getRunWebserver());
        commonConfig.setGenerateWrappers(commonConfig.getGenerateWrappers());
        commonConfig.setConnectionPooling(commonConfig.getConnectionPooling());
        commonConfig.setLeaseManagerPollTime(commonConfig.getLeaseManagerPollTime());
        // Create default aggregated entries that must not be null
        init();
    }

    /**
     * Unlike the no-argument constructor, this one does not set the five common values back onto
     * themselves; readConfigFromFile loads the file, runs init and records the path. Any
     * IOException or XmlException from reading propagates and no object is returned.
     */
    public JanetConfig(String path) throws IOException, XmlException {
        // Initialize members to defaults
        commonConfig = new CommonConfig();
        // Read configuration from file
        readConfigFromFile(path);
    }

    /**
     * Fills in only what is missing and leaves loaded sections alone. The two maps are tested
     * against null, while the other four sections are compared by identity with the CommonConfig
     * DEFAULT_ objects, so a section is replaced only when it is that exact object.
     */
    private void init() {
        // Create default aggregated entries that must not be null
        if (commonConfig.getClientConfigMap() == null) {
            commonConfig.setClientConfigMap(new ClientConfigMap());
            // The map must be stored before addClientClass runs, because addClientClass puts into
            // getClientConfigMap(); the new map gets one entry named "default" with the defaults
            // of the one-argument overload.
            addClientClass(DEFAULT_STRING);
        }
        if (commonConfig.getServerConfigMap() == null) {
            commonConfig.setServerConfigMap(new ServerConfigMap());
            // As for clients, the empty server map is stored first and then given a "default"
            // entry with a 10-minute lease and a 10-minute renew-on-call time.
            addServerClass(DEFAULT_STRING);
        }
        // The replacements give later accessors their own section objects to write into, instead
        // of writing into the CommonConfig DEFAULT_ objects that the identity tests look for.
        if (commonConfig.getLoggingConfig() == CommonConfig.DEFAULT_LOGGING_CONFIG) {
            commonConfig.setLoggingConfig(new LoggingConfig());
        }
        if (commonConfig.getTcpServerConfig() == CommonConfig.DEFAULT_TCP_SERVER_CONFIG) {
            commonConfig.setTcpServerConfig(new TcpServerConfig());
        }
        if (commonConfig.getWebServerConfig() == CommonConfig.DEFAULT_WEBSERVER_CONFIG) {
            commonConfig.setWebServerConfig(new WebServerConfig());
        }
        if (commonConfig.getLicenseConfig() == CommonConfig.DEFAULT_LICENSE_CONFIG) {
            commonConfig.setLicenseConfig(new LicenseConfig());
        }
    }

    /**
     * WAR settings are created lazily: init does not call this, only the WAR setters and the add
     * and remove reference methods do. Until one of those runs, the WAR getters read whatever
     * getWarConfig returns, which may be the CommonConfig.DEFAULT_WAR_CONFIG object.
     */
    private void initWarSettings() {
        // Create default WAR settings if they have not yet been created
        WarConfig warConfig = commonConfig.getWarConfig();
        if (warConfig == CommonConfig.DEFAULT_WAR_CONFIG) {
            warConfig = new WarConfig();
            // The new section gets an empty reference map at once, so getWarEjbReferenceNames and
            // the reference lookups can dereference it without a further null test.
            warConfig.setWarEjbRefConfigMap(new WarEjbRefConfigMap());
            commonConfig.setWarConfig(warConfig);
        }
    }

    /**
     * Order matters: the file is read, init then supplies any missing sections, and only then are
     * the path recorded and dirty cleared. If readFromFile throws, the previous path and dirty
     * flag stay unchanged.
     */
    public void readConfigFromFile(String path) throws IOException, XmlException {
        commonConfig.readFromFile(path);
        init();
        this.configFilePath = path;
        // Cleared after init, so default entries that init had to add while loading do not count
        // as unsaved changes.
        dirty = false;
    }

    /**
     * The file path is cleared, since the file no longer holds this configuration, so a later
     * writeWarFile needs a writeConfigToFile call to record a path.
     */
    public void readConfigFromStream(InputStream stream) throws IOException, XmlException {
        // If readFromStream throws, init is skipped and the earlier path and dirty flag are kept.
        commonConfig.readFromStream(stream);
        init();
        this.configFilePath = null;
        dirty = false;
    }

    /**
     * The path is recorded and dirty cleared only after writeToFile returns, so a failed write
     * leaves the object still counted as unsaved. The returned File is built from the same path
     * string.
     */
    public File writeConfigToFile(String path) throws IOException, XmlException {
        commonConfig.writeToFile(path);
        this.configFilePath = path;
        dirty = false;
        return (new File(path));
    }

    public void writeConfigToStream(OutputStream stream) throws IOException, XmlException {
        // The file is not written, so unsaved changes stay unsaved.
        commonConfig.writeToStream(stream);
    }

    /**
     * The accessors from here on share one pattern: getters read straight from the nested section,
     * setters check their argument first so a rejected value changes neither the section nor
     * dirty, then write through and set dirty.
     */
    public String getLogFile() {
        return commonConfig.getLoggingConfig().getLogFile();
    }

    public void setLogFile(String path) {
        commonConfig.getLoggingConfig().setLogFile(path);
        dirty = true;
    }

    public int getLogLevel() {
        return commonConfig.getLoggingConfig().getLogLevel();
    }

    /**
     * Inclusive range check: 0 and 3 are accepted, 4 or -1 throws before the logging section is
     * touched.
     */
    public void setLogLevel(int level) throws IllegalArgumentException {
        if (level < LOG_OFF || level > LOG_VERBOSE) {
            throw new IllegalArgumentException("Specified level is out of range.");
        }
        commonConfig.getLoggingConfig().setLogLevel(level);
        dirty = true;
    }

    public long getLogFilter() {
        return commonConfig.getLoggingConfig().getLogFilter();
    }

    /**
     * Accepts any long from 0 to 17895697; LOG_ALL itself and LOG_NONE are both valid, so the
     * whole range of masks can be switched on or off in one call.
     */
    public void setLogFilter(long filter) throws IllegalArgumentException {
        if (filter < LOG_NONE || filter > LOG_ALL) {
            throw new IllegalArgumentException("Specified filter is out of range.");
        }
        commonConfig.getLoggingConfig().setLogFilter(filter);
        dirty = true;
    }

    public boolean getGenerateMappingWrappers() {
        return commonConfig.getGenerateWrappers();
    }

    public void setGenerateMappingWrappers(boolean value) {
        commonConfig.setGenerateWrappers(value);
        dirty = true;
    }

    public int getRemotingVersion() {
        return commonConfig.getRemotingVersion();
    }

    /**
     * Three explicit inequality tests rather than a range, so only 10, 11 and 20 pass.
     */
    public void setRemotingVersion(int version) throws IllegalArgumentException {
        if (version != REMOTING_VERSION_10 && version != REMOTING_VERSION_11 && version != REMOTING_VERSION_20) {
            throw new IllegalArgumentException("Specified version is out of range.");
        }
        commonConfig.setRemotingVersion(version);
        dirty = true;
    }

    public boolean getConnectionPooling() {
        return commonConfig.getConnectionPooling();
    }

    public void setConnectionPooling(boolean value) {
        commonConfig.setConnectionPooling(value);
        dirty = true;
    }

    public int getLeaseManagerPollTime() {
        return commonConfig.getLeaseManagerPollTime();
    }

    /**
     * Zero is rejected here, unlike most other numeric settings in this class, which accept zero
     * and reject only negative values.
     */
    public void setLeaseManagerPollTime(int value) throws IllegalArgumentException {
        if (value <= 0) {
            throw new IllegalArgumentException("Specified lease manager poll interval is out of range.");
        }
        commonConfig.setLeaseManagerPollTime(value);
        dirty = true;
    }

    public int getTcpBacklog() {
        return commonConfig.getTcpServerConfig().getTcpBacklog();
    }

    /**
     * Zero passes; only negative values throw. DEFAULT_TCP_BACKLOG is itself 0.
     */
    public void setTcpBacklog(int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException("Specified back log is out of range.");
        }
        commonConfig.getTcpServerConfig().setTcpBacklog(value);
        dirty = true;
    }

    public int getMinThreadPoolSize() {
        return commonConfig.getTcpServerConfig().getMinThreadPoolSize();
    }

    /**
     * Each pool bound is checked on its own for being non-negative; the minimum and maximum
     * setters do not compare the two values with each other.
     */
    public void setMinThreadPoolSize(int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException("Specified minimum thread pool size is out of range.");
        }
        commonConfig.getTcpServerConfig().setMinThreadPoolSize(value);
        dirty = true;
    }

    public int getMaxThreadPoolSize() {
        return commonConfig.getTcpServerConfig().getMaxThreadPoolSize();
    }

    /**
     * Like the minimum, only negative values throw; zero is stored as given.
     */
    public void setMaxThreadPoolSize(int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException("Specified maximum thread pool size is out of range.");
        }
        commonConfig.getTcpServerConfig().setMaxThreadPoolSize(value);
        dirty = true;
    }

    public int getMinTPThreadsAvailable() {
        return commonConfig.getTcpServerConfig().getMinTPThreadsAvailable();
    }

    public void setMinTPThreadsAvailable(int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException("Specified minimum threads available is out of range.");
        }
        commonConfig.getTcpServerConfig().setMinTPThreadsAvailable(value);
        dirty = true;
    }

    public int getTPIdleIntervalSeconds() {
        return commonConfig.getTcpServerConfig().getTPIdleIntervalSeconds();
    }

    public void setTPIdleIntervalSeconds(int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException("Specified idle interval is out of range.");
        }
        commonConfig.getTcpServerConfig().setTPIdleIntervalSeconds(value);
        dirty = true;
    }

    public int getTcpRequestQueueInitialSize() {
        return commonConfig.getTcpServerConfig().getTcpRequestQueueInitialSize();
    }

    public void setTcpRequestQueueInitialSize(int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException("Specified initial request queue size is out of range.");
        }
        commonConfig.getTcpServerConfig().setTcpRequestQueueInitialSize(value);
        dirty = true;
    }

    public int getTcpRequestQueueMaxSize() {
        return commonConfig.getTcpServerConfig().getTcpRequestQueueMaxSize();
    }

    public void setTcpRequestQueueMaxSize(int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException("Specified request queue maximum size is out of range.");
        }
        commonConfig.getTcpServerConfig().setTcpRequestQueueMaxSize(value);
        dirty = true;
    }

    public boolean getRunWebserver() {
        return commonConfig.getRunWebserver();
    }

    public void setRunWebserver(boolean value) {
        commonConfig.setRunWebserver(value);
        dirty = true;
    }

    public int getWebserverPort() {
        return commonConfig.getWebServerConfig().getWebserverPort();
    }

    /**
     * Only negative values are rejected in this method; zero and any positive int are passed to
     * the web server section unchanged.
     */
    public void setWebserverPort(int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException("Specified port is out of range.");
        }
        commonConfig.getWebServerConfig().setWebserverPort(value);
        dirty = true;
    }

    public String getWebserverName() {
        return commonConfig.getWebServerConfig().getServerName();
    }

    /**
     * No validation: the name, null included, is handed to the web server section as given, and
     * dirty is set.
     */
    public void setWebserverName(String value) {
        commonConfig.getWebServerConfig().setServerName(value);
        dirty = true;
    }

    public String getServletPath() {
        return commonConfig.getWebServerConfig().getServletPath();
    }

    public void setServletPath(String value) {
        commonConfig.getWebServerConfig().setServletPath(value);
        dirty = true;
    }

    public int getWebserverMaxIdleTime() {
        return commonConfig.getWebServerConfig().getMaxIdleTime();
    }

    public void setWebserverMaxIdleTime(int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException("Specified idle time is out of range.");
        }
        commonConfig.getWebServerConfig().setMaxIdleTime(value);
        dirty = true;
    }

    public int getWebserverMaxThreads() {
        return commonConfig.getWebServerConfig().getMaxThreads();
    }

    /**
     * As with the thread pool, the maximum and minimum web server thread counts are each checked
     * only for being non-negative.
     */
    public void setWebserverMaxThreads(int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException("Specified maximum number of threads is out of range.");
        }
        commonConfig.getWebServerConfig().setMaxThreads(value);
        dirty = true;
    }

    public int getWebserverMinThreads() {
        return commonConfig.getWebServerConfig().getMinThreads();
    }

    public void setWebserverMinThreads(int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException("Specified minimum number of threads is out of range.");
        }
        commonConfig.getWebServerConfig().setMinThreads(value);
        dirty = true;
    }

    /**
     * The names come from the client map, so after init they include the "default" entry unless it
     * has been removed.
     */
    public String[] getClientClasses() {
        return commonConfig.getClientConfigMap().getChildNames();
    }

    /**
     * Defaults used: activation mode 0 (client), empty URI, binary format, no authentication, and
     * empty user id and password.
     */
    public void addClientClass(String name) {
        // Add the new entry overwriting any existing entry with the same name
        addClientClass(name, DEFAULT_CLIENT_ACTIVATION_MODE, "", FORMAT_BINARY, AUTHENTICATION_NONE, "", "");
    }

    /**
     * All three checks run before the map is touched, so a rejected call leaves any existing entry
     * of the same name in place. A null format or authMethod fails with a NullPointerException
     * from String.equals before the entry is created.
     */
    public void addClientClass(String name, int activationMode, String uri, String format,
                                    String authMethod, String authUserid, String authPassword)
                                    throws IllegalArgumentException {
        // Check for valid activation mode, channel format and authentication method before creating the entry
        if (activationMode != ACTIVATION_CLIENT && activationMode != ACTIVATION_WEB_SERVICE) {
            throw new IllegalArgumentException("Specified activation mode is invalid");
        }
        if (!format.equals(FORMAT_SOAP) && !format.equals(FORMAT_BINARY)) {
            throw new IllegalArgumentException("Specified channel format is invalid");
        }
        if (!authMethod.equals(AUTHENTICATION_NONE) && !authMethod.equals(AUTHENTICATION_BASIC)
                                                    && !authMethod.equals(AUTHENTICATION_DIGEST)
                                                    && !authMethod.equals(AUTHENTICATION_BEST)) {
            throw new IllegalArgumentException("Specified authentication method is invalid");
        }
        // Construct client entry in memory
        commonConfig.getClientConfigMap().putClientConfig(name, new ClientConfig());
        // The lookups in these setters succeed because the entry was just put under the same name;
        // each setter repeats its own validation and sets dirty, which is how this method marks
        // the configuration as changed.
        setClientActivationMode(name, activationMode);
        setClientURI(name, uri);
        setFormat(name, format);
        setAuthMethod(name, authMethod);
        setAuthUserid(name, authUserid);
        setAuthPassword(name, authPassword);
    }

    /**
     * dirty is set once removeChild returns, without first checking that the name existed. The
     * "default" entry can be removed too; init only recreates the map when the whole map is null.
     */
    public void removeClientClass(String name) {
        commonConfig.getClientConfigMap().removeChild(name);
        dirty = true;
    }

    /**
     * Every per-entry accessor from here on looks the entry up by name and throws
     * IllegalArgumentException naming the class when the lookup returns null.
     */
    public int getClientActivationMode(String name) throws IllegalArgumentException {
        ClientConfig serverEntry = commonConfig.getClientConfigMap().getClientConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getActivationMode();
    }

    /**
     * The value is validated before the lookup, so an invalid mode for an unknown class reports
     * the invalid mode rather than the missing class.
     */
    public void setClientActivationMode(String name, int value) throws IllegalArgumentException {
        if (value != ACTIVATION_CLIENT && value != ACTIVATION_WEB_SERVICE) {
            throw new IllegalArgumentException("Specified activation mode is invalid");
        }
        ClientConfig serverEntry = commonConfig.getClientConfigMap().getClientConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setActivationMode(value);
        dirty = true;
    }

    public String getClientURI(String name) throws IllegalArgumentException {
        ClientConfig serverEntry = commonConfig.getClientConfigMap().getClientConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getURI();
    }

    public void setClientURI(String name, String value) throws IllegalArgumentException {
        ClientConfig serverEntry = commonConfig.getClientConfigMap().getClientConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setURI(value);
        dirty = true;
    }

    public String getFormat(String name) throws IllegalArgumentException {
        ClientConfig serverEntry = commonConfig.getClientConfigMap().getClientConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getFormat();
    }

    /**
     * A null value throws NullPointerException from equals before the lookup, and a bad format is
     * reported even for an unknown class.
     */
    public void setFormat(String name, String value) throws IllegalArgumentException {
        if (!value.equals(FORMAT_SOAP) && !value.equals(FORMAT_BINARY)) {
            throw new IllegalArgumentException("Specified channel format is invalid");
        }
        ClientConfig serverEntry = commonConfig.getClientConfigMap().getClientConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setFormat(value);
        dirty = true;
    }

    public String getAuthMethod(String name) throws IllegalArgumentException {
        ClientConfig serverEntry = commonConfig.getClientConfigMap().getClientConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getAuthMethod();
    }

    /**
     * Same order as setFormat: the method is checked against the four allowed names,
     * case-sensitively, before the entry is looked up.
     */
    public void setAuthMethod(String name, String value) throws IllegalArgumentException {
        if (!value.equals(AUTHENTICATION_NONE) && !value.equals(AUTHENTICATION_BASIC)
                                                && !value.equals(AUTHENTICATION_DIGEST)
                                                && !value.equals(AUTHENTICATION_BEST)) {
            throw new IllegalArgumentException("Specified authentication method is invalid");
        }
        ClientConfig serverEntry = commonConfig.getClientConfigMap().getClientConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setAuthMethod(value);
        dirty = true;
    }

    public String getAuthUserid(String name) throws IllegalArgumentException {
        ClientConfig serverEntry = commonConfig.getClientConfigMap().getClientConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getAuthUserid();
    }

    public void setAuthUserid(String name, String value) throws IllegalArgumentException {
        ClientConfig serverEntry = commonConfig.getClientConfigMap().getClientConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setAuthUserid(value);
        dirty = true;
    }

    public String getAuthPassword(String name) throws IllegalArgumentException {
        ClientConfig serverEntry = commonConfig.getClientConfigMap().getClientConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getAuthPassword();
    }

    /**
     * The password is stored as given; this class applies no encoding to it, and getAuthPassword
     * returns the stored string.
     */
    public void setAuthPassword(String name, String value) throws IllegalArgumentException {
        ClientConfig serverEntry = commonConfig.getClientConfigMap().getClientConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setAuthPassword(value);
        dirty = true;
    }

    /**
     * Like getClientClasses, this includes the "default" entry that init adds to a newly created
     * server map.
     */
    public String[] getServerClasses() {
        return commonConfig.getServerConfigMap().getChildNames();
    }

    /**
     * Defaults used: activation mode 0, empty URI and assembly name, pass by reference true, lease
     * and renew-on-call of 10 minutes each, and empty EJB context factory and provider URL.
     */
    public void addServerClass(String name) {
        // Add the new entry overwriting any existing entry with the same name
        addServerClass(name, DEFAULT_SERVER_ACTIVATION_MODE, "", "", true, DEFAULT_LEASE_TIME, DEFAULT_LEASE_UNIT,
                                DEFAULT_RENEW_ON_CALL_TIME, DEFAULT_RENEW_ON_CALL_UNIT, "", "");
    }

    /**
     * Validates activation mode and both time and unit pairs before creating anything, so a
     * rejected call leaves an existing entry of that name untouched. Example: leaseTime 10 with
     * leaseUnit 1 passes and means 10 minutes, while leaseUnit 4 throws.
     */
    public void addServerClass(String name, int activationMode, String uri, String assemblyName, boolean byReference,
                                int leaseTime, int leaseUnit, int renewOnCallTime, int renewOnCallUnit,
                                String initialContextFactory, String providerUrl) throws IllegalArgumentException {
        // Validate activation mode, lease time, unit, renew on call time and unit
        if (activationMode != ACTIVATION_CLIENT && activationMode != ACTIVATION_WEB_SERVICE
                                                && activationMode != ACTIVATION_SERVER_SINGLETON) {
            throw new IllegalArgumentException("Specified activation mode is invalid");
        }
        if (leaseTime < 0) {
            throw new IllegalArgumentException("Specified lease time is out of range.");
        }
        if (leaseUnit < TIME_IN_SECONDS || leaseUnit > TIME_IN_DAYS) {
            throw new IllegalArgumentException("Specified lease unit is out of range.");
        }
        if (renewOnCallTime < 0) {
            throw new IllegalArgumentException("Specified renew on call time is out of range.");
        }
        if (renewOnCallUnit < TIME_IN_SECONDS || renewOnCallUnit > TIME_IN_DAYS) {
            throw new IllegalArgumentException("Specified renew on call unit is out of range.");
        }
        // Construct server entry in memory
        commonConfig.getServerConfigMap().putServerConfig(name, new ServerConfig());
        // An empty PropertiesConfig is attached straight away because the EJB property methods
        // call getPropertiesConfig() on the entry and use the result directly.
        commonConfig.getServerConfigMap().getServerConfig(name).setPropertiesConfig(new PropertiesConfig());
        // The remaining values go through the public setters, which look up the entry just stored,
        // re-check each value and set dirty. The encryption protocol and algorithm are not set
        // here.
        setServerActivationMode(name, activationMode);
        setServerURI(name, uri);
        setAssemblyName(name, assemblyName);
        setPassByReference(name, byReference);
        setLeaseTime(name, leaseTime);
        setLeaseUnit(name, leaseUnit);
        setRenewOnCallTime(name, renewOnCallTime);
        setRenewOnCallUnit(name, renewOnCallUnit);
        setEjbInitialContextFactory(name, initialContextFactory);
        setEjbProviderURL(name, providerUrl);
    }

    /**
     * As with clients, dirty is set once removeChild returns, whether or not the name was present.
     */
    public void removeServerClass(String name) {
        commonConfig.getServerConfigMap().removeChild(name);
        dirty = true;
    }

    public int getServerActivationMode(String name) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getActivationMode();
    }

    /**
     * Server entries accept all three activation modes, including the server singleton that client
     * entries reject.
     */
    public void setServerActivationMode(String name, int value) throws IllegalArgumentException {
        if (value != ACTIVATION_CLIENT && value != ACTIVATION_WEB_SERVICE && value != ACTIVATION_SERVER_SINGLETON) {
            throw new IllegalArgumentException("Specified activation mode is invalid");
        }
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setActivationMode(value);
        dirty = true;
    }

    public String getServerURI(String name) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getURI();
    }

    public void setServerURI(String name, String value) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setURI(value);
        dirty = true;
    }

    public String getAssemblyName(String name) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getAssemblyName();
    }

    public void setAssemblyName(String name, String value) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setAssemblyName(value);
        dirty = true;
    }

    public boolean getPassByReference(String name) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getPassByReference();
    }

    public void setPassByReference(String name, boolean value) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setPassByReference(value);
        dirty = true;
    }

    public int getLeaseTime(String name) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getLeaseTime();
    }

    /**
     * Zero is a valid lease time; only negative values are rejected. The time is read together
     * with the unit from setLeaseUnit, so 5 with unit 2 means 5 hours.
     */
    public void setLeaseTime(String name, int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException("Specified lease time is out of range.");
        }
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setLeaseTime(value);
        dirty = true;
    }

    public int getLeaseUnit(String name) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getLeaseUnit();
    }

    /**
     * Range check from 0 to 3: 3 (days) is accepted and 4 throws before the entry is looked up.
     */
    public void setLeaseUnit(String name, int value) throws IllegalArgumentException {
        if (value < TIME_IN_SECONDS || value > TIME_IN_DAYS) {
            throw new IllegalArgumentException("Specified lease unit is out of range.");
        }
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setLeaseUnit(value);
        dirty = true;
    }

    public int getRenewOnCallTime(String name) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getRenewOnCallTime();
    }

    public void setRenewOnCallTime(String name, int value) throws IllegalArgumentException {
        if (value < 0) {
            throw new IllegalArgumentException("Specified renew on call time is out of range.");
        }
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setRenewOnCallTime(value);
        dirty = true;
    }

    public int getRenewOnCallUnit(String name) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getRenewOnCallUnit();
    }

    public void setRenewOnCallUnit(String name, int value) throws IllegalArgumentException {
        if (value < TIME_IN_SECONDS || value > TIME_IN_DAYS) {
            throw new IllegalArgumentException("Specified renew on call unit is out of range.");
        }
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setRenewOnCallUnit(value);
        dirty = true;
    }

    public String getEncryptProtocol(String name) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getEncryptProtocol();
    }

    /**
     * No validation of the protocol string; any value, null included, is stored.
     */
    public void setEncryptProtocol(String name, String value) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setEncryptProtocol(value);
        dirty = true;
    }

    public String getEncryptAlgorithm(String name) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getEncryptAlgorithm();
    }

    /**
     * The checks are arranged the other way round from the other setters: an allowed name enters
     * this block and returns, and any other value falls through to the throw below. "DES" in
     * capitals is rejected, and null throws NullPointerException from equals.
     */
    public void setEncryptAlgorithm(String name, String value) throws IllegalArgumentException {
        if (value.equals(ALGORITHM_DES) || value.equals(ALGORITHM_3DES) ||
                                            value.equals(ALGORITHM_RC2) ||
                                            value.equals(ALGORITHM_RIJNDAEL)) {
            ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
            if (serverEntry == null) {
                throw new IllegalArgumentException(new String("Class " + name + " not found"));
            }
            serverEntry.setEncryptAlgorithm(value);
            dirty = true;
            return;
        }
        // Reached only when the value matched none of the four algorithm names, before any lookup,
        // so an unknown class with a bad algorithm reports the algorithm.
        throw new IllegalArgumentException("Specified algorithm is out of range.");
    }

    public String getEjbInitialContextFactory(String name) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getInitialContextFactory();
    }

    public void setEjbInitialContextFactory(String name, String value) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setInitialContextFactory(value);
        dirty = true;
    }

    public String getEjbProviderURL(String name) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getProviderURL();
    }

    public void setEjbProviderURL(String name, String value) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.setProviderURL(value);
        dirty = true;
    }

    /**
     * Returns the key enumeration of the entry's PropertiesConfig; entries made by addServerClass
     * start with an empty one.
     */
    public Enumeration getEjbPropertyNames(String name) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getPropertiesConfig().getKeysEnum();
    }

    public String getEjbProperty(String name, String key) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        return serverEntry.getPropertiesConfig().getProperty(key);
    }

    public void setEjbProperty(String name, String key, String value) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.getPropertiesConfig().setProperty(key, value);
        dirty = true;
    }

    /**
     * The key is removed directly from the table behind PropertiesConfig, and dirty is set whether
     * or not the key was present.
     */
    public void removeEjbProperty(String name, String key) throws IllegalArgumentException {
        ServerConfig serverEntry = commonConfig.getServerConfigMap().getServerConfig(name);
        if (serverEntry == null) {
            throw new IllegalArgumentException(new String("Class " + name + " not found"));
        }
        serverEntry.getPropertiesConfig().getHashtable().remove(key);
        dirty = true;
    }

    /**
     * WAR getters do not call initWarSettings, so before any WAR setter runs they read from
     * whatever getWarConfig returns.
     */
    public String getWarDisplayName() {
        return commonConfig.getWarConfig().getDisplayName();
    }

    public void setWarDisplayName(String value) {
        // Runs before the write so the value lands in this configuration's own WarConfig and not
        // in CommonConfig.DEFAULT_WAR_CONFIG.
        initWarSettings();
        commonConfig.getWarConfig().setDisplayName(value);
        dirty = true;
    }

    public String getWarJanetArchiveFileName() {
        return commonConfig.getWarConfig().getJanetArchiveFileName();
    }

    public void setWarJanetArchiveFileName(String value) {
        initWarSettings();
        commonConfig.getWarConfig().setJanetArchiveFileName(value);
        dirty = true;
    }

    public String getWarUserArchiveFileName() {
        return commonConfig.getWarConfig().getUserArchiveFileName();
    }

    public void setWarUserArchiveFileName(String value) {
        initWarSettings();
        commonConfig.getWarConfig().setUserArchiveFileName(value);
        dirty = true;
    }

    public String getWarFileName() {
        return commonConfig.getWarConfig().getWarFileName();
    }

    public void setWarFileName(String value) {
        initWarSettings();
        commonConfig.getWarConfig().setWarFileName(value);
        dirty = true;
    }

    public String getWarDescriptorVersion() {
        return commonConfig.getWarConfig().getDescriptorVersion();
    }

    /**
     * compareTo returning 0 means an exact string match, so only "2.2" or "2.3" passes; "2.4"
     * throws and null throws NullPointerException from compareTo. The check comes before
     * initWarSettings, so a rejected value does not create the WAR section.
     */
    public void setWarDescriptorVersion(String value) {
        if (WAR_DESCRIPTOR_VERSION_22.compareTo(value) == 0 ||
            WAR_DESCRIPTOR_VERSION_23.compareTo(value) == 0) {
            initWarSettings();
            commonConfig.getWarConfig().setDescriptorVersion(value);
            dirty = true;
            return;
        }
        throw new IllegalArgumentException("Specified version number is invalid");
    }

    /**
     * Throws no IllegalArgumentException itself; the names come straight from the reference map of
     * the current WAR section.
     */
    public String[] getWarEjbReferenceNames() throws IllegalArgumentException {
        return commonConfig.getWarConfig().getWarEjbRefConfigMap().getChildNames();
    }

    /**
     * initWarSettings runs here and again in the four-argument overload; the second call finds the
     * section already created and does nothing.
     */
    public void addWarEjbReference(String name) {
        initWarSettings();
        // Add the new entry overwriting any existing entry with the same name
        addWarEjbReference(name, EJB_REF_TYPE_SESSION, "", "");
    }

    /**
     * The type is checked before the section is created, so a bad type leaves the configuration
     * unchanged. The entry is then put under the name, replacing any entry with that name.
     */
    public void addWarEjbReference(String name, String type, String home, String remote)
                                                        throws IllegalArgumentException {
        // Check for valid type fields
        if (EJB_REF_TYPE_SESSION.compareTo(type) != 0 && EJB_REF_TYPE_ENTITY.compareTo(type) != 0) {
            throw new IllegalArgumentException("Specified type is invalid");
        }
        initWarSettings();
        // Construct WAR EJB Reference entry in memory
        WarEjbRefConfig warEjbRefConfig = new WarEjbRefConfig();
        // The name is stored inside the entry as well as used as its map key; writeWarFile reads
        // names from the map keys.
        warEjbRefConfig.setName(name);
        warEjbRefConfig.setType(type);
        warEjbRefConfig.setHome(home);
        warEjbRefConfig.setRemote(remote);
        commonConfig.getWarConfig().getWarEjbRefConfigMap().putWarEjbRefConfig(name, warEjbRefConfig);
        dirty = true;
    }

    /**
     * Creating the WAR section first means removal always has a map to work on, even on a
     * configuration with no WAR settings yet; dirty is set regardless of whether the name was
     * present.
     */
    public void removeWarEjbReference(String name) {
        initWarSettings();
        commonConfig.getWarConfig().getWarEjbRefConfigMap().removeChild(name);
        dirty = true;
    }

    /**
     * Unknown names throw IllegalArgumentException naming the EJB reference rather than a class.
     */
    public String getWarEjbReferenceType(String name) throws IllegalArgumentException {
        WarEjbRefConfig warEjbRefConfig = commonConfig.getWarConfig().getWarEjbRefConfigMap().
                getWarEjbRefConfig(name);
        if (warEjbRefConfig == null) {
            throw new IllegalArgumentException(new String("EJB Reference " + name + " not found"));
        }
        return warEjbRefConfig.getType();
    }

    /**
     * The type is validated before the section is created and before the lookup, so an invalid
     * type is reported even for an unknown reference.
     */
    public void setWarEjbReferenceType(String name, String value) throws IllegalArgumentException {
        // Check for valid type fields
        if (EJB_REF_TYPE_SESSION.compareTo(value) != 0 && EJB_REF_TYPE_ENTITY.compareTo(value) != 0) {
            throw new IllegalArgumentException("Specified type is invalid");
        }
        initWarSettings();
        WarEjbRefConfig warEjbRefConfig = commonConfig.getWarConfig().getWarEjbRefConfigMap().
                getWarEjbRefConfig(name);
        if (warEjbRefConfig == null) {
            throw new IllegalArgumentException(new String("EJB Reference " + name + " not found"));
        }
        warEjbRefConfig.setType(value);
        dirty = true;
    }

    public String getWarEjbReferenceHome(String name) throws IllegalArgumentException {
        WarEjbRefConfig warEjbRefConfig = commonConfig.getWarConfig().getWarEjbRefConfigMap().
                getWarEjbRefConfig(name);
        if (warEjbRefConfig == null) {
            throw new IllegalArgumentException(new String("EJB Reference " + name + " not found"));
        }
        return warEjbRefConfig.getHome();
    }

    /**
     * The section is created before the lookup; on a configuration with no WAR section yet, the
     * new reference map is empty, so the lookup then throws while the empty section remains in
     * place.
     */
    public void setWarEjbReferenceHome(String name, String value) throws IllegalArgumentException {
        initWarSettings();
        WarEjbRefConfig warEjbRefConfig = commonConfig.getWarConfig().getWarEjbRefConfigMap().
                getWarEjbRefConfig(name);
        if (warEjbRefConfig == null) {
            throw new IllegalArgumentException(new String("EJB Reference " + name + " not found"));
        }
        warEjbRefConfig.setHome(value);
        dirty = true;
    }

    public String getWarEjbReferenceRemote(String name) throws IllegalArgumentException {
        WarEjbRefConfig warEjbRefConfig = commonConfig.getWarConfig().getWarEjbRefConfigMap().
                getWarEjbRefConfig(name);
        if (warEjbRefConfig == null) {
            throw new IllegalArgumentException(new String("EJB Reference " + name + " not found"));
        }
        return warEjbRefConfig.getRemote();
    }

    public void setWarEjbReferenceRemote(String name, String value) throws IllegalArgumentException {
        initWarSettings();
        WarEjbRefConfig warEjbRefConfig = commonConfig.getWarConfig().getWarEjbRefConfigMap().
                getWarEjbRefConfig(name);
        if (warEjbRefConfig == null) {
            throw new IllegalArgumentException(new String("EJB Reference " + name + " not found"));
        }
        warEjbRefConfig.setRemote(value);
        dirty = true;
    }

    /**
     * Only setExceptionMappings sets dirty; changing a returned Vector in place does not mark the
     * configuration as changed.
     */
    public Vector getExceptionMappings() {
        return commonConfig.getExceptionMappings();
    }

    public void setExceptionMappings(Vector exceptionMappings) {
        commonConfig.setExceptionMappings(exceptionMappings);
        dirty = true;
    }

    /**
     * Walks license section, product license section and installed products map, stopping at the
     * first null, so a missing level yields the zero-length array set up here instead of an
     * exception.
     */
    public String[] getLicensedProducts() {
        String children[] = new String[0];
        InstalledProductsMap installedProductsMap = null;
        JanetLicenseConfig janetLicenseConfig = null;
        LicenseConfig licenseConfig = commonConfig.getLicenseConfig();
        if (licenseConfig != null) {
            janetLicenseConfig = licenseConfig.getJanetLicenseConfig();
        }
        if (janetLicenseConfig != null) {
            installedProductsMap = janetLicenseConfig.getInstalledProductsMap();
        }
        if (installedProductsMap != null) {
            children = installedProductsMap.getChildNames();
        }
        return (children);
    }

    /**
     * Walks the same chain as getLicensedProducts; if any level is missing or the product has no
     * entry, the product is reported as not licensed through IllegalArgumentException.
     */
    public LicenseInfo getLicenseInfo(String productName) throws IllegalArgumentException {
        LicenseInfo licenseInfo = new LicenseInfo();
        InstalledProductsMap installedProductsMap = null;
        InstalledProductsConfig installedProductsConfig = null;
        JanetLicenseConfig janetLicenseConfig = null;
        LicenseConfig licenseConfig = commonConfig.getLicenseConfig();
        if (licenseConfig != null) {
            janetLicenseConfig = licenseConfig.getJanetLicenseConfig();
        }
        if (janetLicenseConfig != null) {
            installedProductsMap = janetLicenseConfig.getInstalledProductsMap();
        }
        if (installedProductsMap != null) {
            installedProductsConfig = installedProductsMap.getInstalledProducts(productName);
        }
        // The product's stored license string is decoded together with the product name and the
        // licensee held in the license section, and the decoded fields are copied into the
        // returned LicenseInfo; the licensee is copied unchanged.
        if (installedProductsConfig != null) {
            // Decode the license for the product
            LicenseDetails details = new LicenseConstants().decodeLicense(productName, licenseConfig.getLicensee(),
                    installedProductsConfig.getLicense());
            licenseInfo.productName      = productName;
            licenseInfo.licensee         = licenseConfig.getLicensee();
            licenseInfo.licenseType      = details.type;
            licenseInfo.dateOfIssue      = new Date(details.dateOfIssue);
            licenseInfo.versionAtIssue   = details.versionAtIssue;
            licenseInfo.isTrial          = details.isTrial();
            licenseInfo.trialPeriod      = details.numTrialDays;
            licenseInfo.trialDaysUsed    = details.trialDaysUsed;
        }
        else {
            throw new IllegalArgumentException(new String("Product " + productName + " is not licensed"));
        }
        return (licenseInfo);
    }

    /**
     * The file is read into the LicenseConfig object that commonConfig already holds, and true is
     * returned only when at least one installed product is then found. dirty is not changed here.
     */
    public boolean installLicense(String path) throws IOException, XmlException {
        // Load the specified license file
        boolean success = false;
        InstalledProductsMap installedProductsMap = null;
        JanetLicenseConfig janetLicenseConfig = null;
        LicenseConfig licenseConfig = commonConfig.getLicenseConfig();
        licenseConfig.readFromFile(path);
        if (licenseConfig != null) {
            janetLicenseConfig = licenseConfig.getJanetLicenseConfig();
        }
        if (janetLicenseConfig != null) {
            installedProductsMap = janetLicenseConfig.getInstalledProductsMap();
        }
        if (installedProductsMap != null) {
            // Did we actually find a license?
            String[] licensedProducts = installedProductsMap.getChildNames();
            // An empty products map counts as no license found, so the method returns false and
            // the set-back below is skipped.
            if (licensedProducts.length > 0) {
                // Yes, so store the information in the main configuration
                commonConfig.setLicenseConfig(licenseConfig);
                success = true;
            }
        }
        return (success);
    }

    /**
     * Returns false when any level of the license chain is missing or the product is not listed.
     * Unlike the other remove methods, dirty is not set, so writeWarFile still accepts a
     * configuration whose only change is a removed license.
     */
    public boolean removeLicense(String productName) throws IllegalArgumentException {
        boolean success = false;
        InstalledProductsMap installedProductsMap = null;
        JanetLicenseConfig janetLicenseConfig = null;
        LicenseConfig licenseConfig = commonConfig.getLicenseConfig();
        if (licenseConfig != null) {
            janetLicenseConfig = licenseConfig.getJanetLicenseConfig();
        }
        if (janetLicenseConfig != null) {
            installedProductsMap = janetLicenseConfig.getInstalledProductsMap();
        }
        if (installedProductsMap != null) {
            // Check the specified product is in the list
            if (installedProductsMap.getInstalledProducts(productName) != null) {
                // Remove it from the list
                installedProductsMap.removeChild(productName);
                // Return true for success here, the config items will only be written to a file if writeToFile is
                // called which means the license will actually have been removed physically
                success = true;
            }
        }
        return (success);
    }

    /**
     * Two preconditions are checked in order: first a WAR output file name must be set, then the
     * configuration must be saved with no later changes. Both failures throw IllegalStateException
     * before anything is written.
     */
    public File writeWarFile() throws IllegalStateException, FileNotFoundException, IOException {
        File warFile;
        String warFileName = commonConfig.getWarConfig().getWarFileName();
        // Both null and the empty string count as unset; setWarFileName, which stores the name,
        // also creates the WAR section.
        if (warFileName == null || warFileName.equals("")) {
            throw new IllegalStateException(new String("Output WAR file has not been specified. Please invoke " +
                    "setWarFileName first."));
        }
        // The WAR file is built from the configuration file on disk, so it is refused while
        // in-memory changes are unsaved or no file path is known. Only writeConfigToFile and
        // readConfigFromFile set the path and clear the dirty flag; reading through a stream
        // clears the path, and writing to a stream leaves the flag as it is.
        if ((dirty == true) || (configFilePath == null) || (configFilePath.equals(""))) {
            throw new IllegalStateException(new String("The J-Integra for .NET configuration has not been saved to a " +
                    "file. Please invoke writeConfigToFile first."));
        }
        // Construct a JanetWarParams object for use with the WarMaker class
        JanetWarParams params = new JanetWarParams(configFilePath);
        WarConfig warConfig = commonConfig.getWarConfig();
        params.displayName = warConfig.getDisplayName();
        params.janetLibPath = warConfig.getJanetArchiveFileName();
        params.userLibPath = warConfig.getUserArchiveFileName();
        params.outputPath = warConfig.getWarFileName();
        String descriptorVersion = warConfig.getDescriptorVersion();
        // Example: a stored version of "2.2" sets use22Descriptor true; "2.3" or any other stored
        // string sets it false.
        if (descriptorVersion.equals(WAR_DESCRIPTOR_VERSION_22)) {
            params.use22Descriptor = true;
        }
        else {
            params.use22Descriptor = false;
        }
        // Each reference name from the map is looked up again through the public getters to fetch
        // its type, home and remote before it is added to the parameters.
        String[] warEjbReferenceNames = getWarEjbReferenceNames();
        for (int i = 0; i < warEjbReferenceNames.length; i++) {
            params.addEjbRef(new JanetWarEjbRef(warEjbReferenceNames[i],
                                                getWarEjbReferenceType(warEjbReferenceNames[i]),
                                                getWarEjbReferenceHome(warEjbReferenceNames[i]),
                                                getWarEjbReferenceRemote(warEjbReferenceNames[i])));
        }
        // Construct a WarMaker object and use it to create the .WAR file
        WarMaker warMaker = new WarMaker();
        // Any IOException from the writer propagates, and the File below is built only after write
        // returns normally.
        warMaker.write(params);
        // Construct a file object on the newly created file and return it to the caller
        warFile = new File(warFileName);
        // The returned File uses the name read at the start of the method, the same value that was
        // passed to the writer as outputPath.
        return (warFile);
    }
}
