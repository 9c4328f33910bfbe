package com.dorrotor.janet.genjava;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.util.tools.ErrorInfo;

import java.io.File;
import java.net.InetAddress;
import java.util.ResourceBundle;

/**
 * Validates that the data for genjava is correct.
 */
class GenJavaValidator {

    /** The message file */
    private static ResourceBundle messages  = GenJavaApp.resources;

    /** Missing value error id */
    private static final int ERROR_MISSING_VALUE = 1001;

    /** Invalid value error id */
    private static final int ERROR_INVALID_VALUE = 1002;

    /** Empty name */
    private static final int ERROR_EMPTY_NAME = 1003;

    /** Missing extra directory */
    private static final int ERROR_MISSING_DIRECTORY = 1004;

    /** Extra directory not writable */
    private static final int ERROR_NOT_WRITABLE = 1005;

    /** Unable to open assembly */
    private static final int ERROR_ASSEMBLY_CHECK       = 1006;

    /**
     * Validates the settings, throwing an exception when some parameters are
     * missing or wrong.
     *
     * @param settings          the settings to validate
     * @throws ErrorInfo thrown if the settings cannot be validated
     */
    public static void validateSettings(GenJavaSettings settings) throws ErrorInfo {
        validateAssembly(settings.getLocation());
        validateName(settings.getOutput());
        validateDirectory(settings.getExtra());
    }

    /**
     * Check that the assembly location is valid.
     *
     * @param location  the location of the assembly
     * @throws ErrorInfo thrown if the server is not valid
     */
    public static void validateAssembly(String location) throws ErrorInfo {
        // Make sure we have an actual location
        if (location == null || location.length() < 1) {
            throw new ErrorInfo(ERROR_MISSING_VALUE, messages.getString(decode("")), messages.getString(decode("")));
        }
        try {
            AssemblyReader reader = new AssemblyReader(location, decode(""), false);
            String name = reader.lookupAssemblyName(decode(""));
            if (!name.equals(decode(""))) {
                throw new ErrorInfo(ERROR_ASSEMBLY_CHECK, messages.getString(decode("")),"");
            }
        } catch (RemoteException e) {
            throw new ErrorInfo(ERROR_ASSEMBLY_CHECK, messages.getString(decode("")),e);
        }
    }

    /**
     * Work out if a host is the local machien
     *
     * @param host  the host/port text to check
     * @return true if this is the local host, false on any and all errors
     */
    public static boolean isLocalHost(String host) {
        try {
            host = host.substring(new String(decode("")).length(), host.lastIndexOf(""));

            InetAddress inetAdd = InetAddress.getLocalHost();

            if (host.equalsIgnoreCase(decode("")))
                return true;

            if (host.equals(decode("")))
                return true;

            // Check the hostname
            if (host.equalsIgnoreCase(inetAdd.getHostName()))
                return true;

            // Check the ip address list
            InetAddress[] ips = InetAddress.getAllByName(inetAdd.getHostName());
            for (int i=0; i<ips.length; i++) {
                String ipText = ips[i].toString();
                ipText = ipText.substring(ipText.indexOf("") + 1);
                if (host.equalsIgnoreCase(ipText))
                    return true;
            }
        } catch (Exception e) {
            // Any error means the host is not treated as local
        }
        return false;
    }

    /**
     * Validate the proxy full name
     *
     * @param fullName the proxy full name to check
     */
    public static void validateName(String fullName) throws ErrorInfo {
        // Make sure we have an actual fullname
        if (fullName == null || fullName.length() < 1) {
            throw new ErrorInfo(ERROR_EMPTY_NAME, messages.getString(decode("")), messages.getString(decode("")));
        }
    }

    /**
     * Check that the extra data directory is valid for genjava.
     *
     * @param extraDir the directory to check
     */
    public static void validateDirectory(String extraDir) throws ErrorInfo {
        if ((extraDir == null) || (extraDir.length() < 1))  {
            throw new ErrorInfo(ERROR_MISSING_DIRECTORY,
                        messages.getString(decode("")),
                        messages.getString(decode("")));
        }
        File dir = new File(extraDir);

        // Check that this is a directory
        if (!dir.isDirectory()) {
            throw new ErrorInfo(ERROR_MISSING_DIRECTORY,
                        messages.getString(decode("")),
                        messages.getString(decode("")) + extraDir);
        }

        // Check if we can write this
        if (!dir.canWrite()) {
            throw new ErrorInfo(ERROR_NOT_WRITABLE,
                        messages.getString(decode("")),
                        messages.getString(decode("")) + extraDir);
        }
    }

    /* Decodes an obfuscated string constant. */
    private static final int[] initial = {82,63,45,3,15};
    private static String decode(String in)
    {
     char []s = in.toCharArray();
     int l = s.length;
     for (int x = 0; x < l; x++)
     {
      s[x] = (char)(s[x] ^ initial[x%5]);
     }

     return new String(s);
    }

}
