/*
 * Holds one client's remoting settings as string entries of a settings node named
 * "ClientSettings", with typed getters that fall back to the DEFAULT_ constants when a key is
 * absent. Setters write the raw string into the inherited children table under the same key the
 * getter reads. getAuthInfo and getEncryptInfo combine several of these entries into the
 * credential and encryption objects passed on to callers.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.janet.channels.Credentials;
import com.dorrotor.janet.channels.EncryptInfo;
import com.dorrotor.util.settingsserialization.SettingsNode;

public class ClientConfig extends SettingsNode {

    /**
     * Activation mode codes; the stored value is the decimal string of one of these, and the
     * default "0" reads back as CLIENT_ACTIVATION.
     */
    public static final int CLIENT_ACTIVATION = 0;
	public static final int WEB_SERVICE_ACTIVATION = 1;
    public static final String DEFAULT_ACTIVATION_MODE = Integer.toString(CLIENT_ACTIVATION);

    public static final String DEFAULT_URI = "";
    public static final String DEFAULT_FORMAT = "binary";
    public static final String DEFAULT_AUTHMETHOD = "none";
    public static final String DEFAULT_AUTHDOMAIN = "";
    public static final String DEFAULT_AUTHUSERID = "";
    public static final String DEFAULT_AUTHPASSWORD = "";
    public static final String DEFAULT_ENCRYPT_PROTOCOL = "none";
    public static final String DEFAULT_ENCRYPT_ALGORITHM = "";

    public ClientConfig() {
	super("ClientSettings");
    }

    public int getActivationMode() {
		// Integer.parseInt of the stored text, so a non-numeric entry throws NumberFormatException
		// rather than falling back to the default.
		return Integer.parseInt(getValue("ActivationMode", DEFAULT_ACTIVATION_MODE));
    }

    public void setActivationMode(int mode) {
		children.put("ActivationMode", Integer.toString(mode));
    }

    public String getURI() {
	return getValue("URI", DEFAULT_URI);
    }

    public void setURI(String uri) {
	children.put("URI", uri);
    }

    public String getFormat() {
	return getValue("Format", DEFAULT_FORMAT);
    }

    public void setFormat(String format) {
	children.put("Format", format);
    }

    public String getAuthMethod() {
	return getValue("AuthMethod", DEFAULT_AUTHMETHOD);
    }

    public void setAuthMethod(String authMethod) {
	children.put("AuthMethod", authMethod);
    }

    public String getAuthDomain() {
	return getValue("AuthDomain", DEFAULT_AUTHDOMAIN);
    }

    public void setAuthDomain(String authDomain) {
	children.put("AuthDomain", authDomain);
    }

    public String getAuthUserid() {
	return getValue("AuthUserid", DEFAULT_AUTHUSERID);
    }

    public void setAuthUserid(String authUserid) {
	children.put("AuthUserid", authUserid);
    }

    public String getAuthPassword() {
	return getValue("AuthPassword", DEFAULT_AUTHPASSWORD);
    }

    public void setAuthPassword(String authPassword) {
	children.put("AuthPassword", authPassword);
    }

    public Credentials getAuthInfo() {
	String authMethod = getAuthMethod();
	String authDomain = getAuthDomain();
	String authUserid = getAuthUserid();
	String authPassword = getAuthPassword();
	Credentials authInfo = null;
    if (!CommonConfig.useSingleton) {
	    if (authUserid == null)
	        return authInfo;
    }
	// Credentials are built only when the userid is non-empty; with no AuthUserid entry the
	// default "" makes this return null, whatever method, domain or password are stored.
	if (authUserid.length() > 0)
	    authInfo = new Credentials(
		authMethod, authDomain, authUserid, authPassword);
	return authInfo;
    }

    public String getEncryptProtocol() {
	return getValue("EncryptProtocol", DEFAULT_ENCRYPT_PROTOCOL);
    }

    public void setEncryptProtocol(String encryptProtocol) {
	children.put("EncryptProtocol", encryptProtocol);
    }

    public String getEncryptAlgorithm() {
	return getValue("EncryptAlgorithm", DEFAULT_ENCRYPT_ALGORITHM);
    }

    public void setEncryptAlgorithm(String encryptAlgorithm) {
	children.put("EncryptAlgorithm", encryptAlgorithm);
    }

    public EncryptInfo getEncryptInfo() {
	String protocol = getEncryptProtocol();
	String algorithm = getEncryptAlgorithm();
	EncryptInfo encryptInfo = null;
	
        // Unlike getAuthInfo, an object is returned even with no settings, holding protocol "none"
        // and an empty algorithm.
        encryptInfo = new EncryptInfo(protocol, algorithm);
	return encryptInfo;
    }
}
