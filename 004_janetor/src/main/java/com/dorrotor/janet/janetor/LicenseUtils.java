/*
 * Edits the license part of a CommonConfig: it removes installed products by name, loads a license
 * file, and merges a snippet file's installed products into the loaded license. I/O and XML parse
 * failures are wrapped in CodedException with a numeric code and a message taken from
 * Messages.resources. ConfigPanelBase.sharedFlag is read on every call and changes which checks
 * run.
 */
package com.dorrotor.janet.janetor;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.InstalledProductsConfig;
import com.dorrotor.janet.configuration.InstalledProductsMap;
import com.dorrotor.janet.configuration.JanetLicenseConfig;
import com.dorrotor.janet.configuration.LicenseConfig;
import com.dorrotor.janet.configuration.SnippetConfig;
import com.dorrotor.util.tools.CodedException;
import com.dorrotor.util.xml.XmlException;

import java.io.IOException;

public class LicenseUtils {
    /**
     * These are the codes for the CodedException thrown below. The throw sites pass the same
     * numbers as literals, so a change here must be repeated there.
     */
    private static final int ERROR_LICENSEE_MISMATCH = 1100;
    private static final int ERROR_LICENSE_IO = 1101;
    private static final int ERROR_LICENSE_XML = 1102;
    private static final int ERROR_SNIPPET_IO = 1103;
    private static final int ERROR_SNIPPET_XML = 1104;


    /**
     * Follows license config, then Janet license config, then installed products map. When
     * sharedFlag is false, a missing link or an unknown name returns false and changes nothing.
     * Otherwise the named products are removed and true is returned. With sharedFlag set, these
     * checks are skipped.
     */
    public static boolean removeInstalledProduct(CommonConfig config,
            String name) {
        // remove from the installed products in the license config
        // if found
    	boolean shared = ConfigPanelBase.sharedFlag;
    	LicenseConfig licenseConfig = config.getLicenseConfig();
        JanetLicenseConfig janetConfig = null;
        if(!shared) {
        	if(licenseConfig!=null)
	           janetConfig = licenseConfig.getJanetLicenseConfig();
        }
        else
        	janetConfig = licenseConfig.getJanetLicenseConfig();
        InstalledProductsMap productsMap = null;
        if(!shared) {
        	if(janetConfig!=null)
             productsMap = janetConfig.getInstalledProductsMap();
        }
        else
        	productsMap = janetConfig.getInstalledProductsMap();
        if(!shared) {
	        if (productsMap == null) {
	            return false;
	        }
	        if (productsMap.getInstalledProducts(name) == null) {
	            return false;
	        }
        }
        productsMap.removeInstalledProducts(name);
        return true;
    }

    /**
     * The default is detected by reference (==), so a distinct LicenseConfig that merely equals it
     * is read into in place. The method returns true or throws: an IOException gives code 1101 and
     * an XmlException gives 1102.
     */
    public static boolean loadLicenseFile(CommonConfig config, String path)
            throws CodedException {
        // load the license file and save the config; a configuration without one gets its own, not the shared default
        LicenseConfig licenseConfig = config.getLicenseConfig() == CommonConfig.DEFAULT_LICENSE_CONFIG
                ? new LicenseConfig() : config.getLicenseConfig();
        try {
            licenseConfig.readFromFile(path);
            // The config is set only after readFromFile returns, so a failed read leaves the
            // config holding the same reference as before.
            config.setLicenseConfig(licenseConfig);
            return true;
        } catch (IOException e) {
            throw new CodedException(1101, Messages.resources.getString(unscramble("")), e);
        } catch (XmlException e) {
            throw new CodedException(1102, Messages.resources.getString(unscramble("")), e);
        }
    }

    /**
     * Reads the snippet into a fresh SnippetConfig, where an XmlException gives code 1104 and an
     * IOException gives 1103. It then copies each of the snippet's product entries into the
     * license's installed products map. It returns true once anything has been copied, and false
     * if the snippet lists no products or, outside shared mode, if either map is missing.
     */
    public static boolean importSnippet(CommonConfig config, String path)
            throws CodedException {
        // load the snippet file and put all installedProducts into the field
    	boolean shared = ConfigPanelBase.sharedFlag;
    	
        // in license config
        LicenseConfig licenseConfig = config.getLicenseConfig();
        SnippetConfig snippetConfig = new SnippetConfig();
        JanetLicenseConfig janetConfig = null;
        InstalledProductsMap installedMap = null;
        InstalledProductsMap snippetMap = null;
        try {
            snippetConfig.readFromFile(path);
        } catch (XmlException e) {
            throw new CodedException(1104, Messages.resources.getString(unscramble("")), e);
        } catch (IOException e2) {
            throw new CodedException(1103, Messages.resources.getString(unscramble("")), e2);
        }
        // Outside shared mode the snippet must name the same licensee as the loaded license,
        // otherwise code 1100 is thrown with two resource messages.
        if (!shared && !licenseConfig.getLicensee().equals(snippetConfig.getLicensee())) {
            throw new CodedException(1100, Messages.resources.getString(unscramble("")), Messages.resources.getString(unscramble("")));
        }
        janetConfig = licenseConfig.getJanetLicenseConfig();
        if (janetConfig != null && snippetConfig != null) {
            installedMap = janetConfig.getInstalledProductsMap();
            snippetMap = snippetConfig.getInstalledProductsMap();
        }
        if (!shared && installedMap == null) {
            return false;
        }
        if (!shared && snippetMap == null) {
            return false;
        }
        installedMap.getProductNames();
        String[] strings = snippetMap.getProductNames();
        boolean imported = false;
        // For a snippet holding products A and B, both are put into installedMap and the method
        // returns true. An empty name array skips the loop and returns false.
        for (int i = 0; i < strings.length; i++) {
            InstalledProductsConfig products = snippetMap.getInstalledProducts(strings[i]);
            installedMap.putInstalledProducts(strings[i], products);
            imported = true;

            // In shared mode the method returns right after the first product is copied.
            if (shared)
                return imported;
        }
        return imported;
    }

    /**
     * Each character is XORed with one of five keys picked by its index mod 5, so running the
     * routine twice restores the input. The keys differ from those in the other classes'
     * unscramble methods.
     */
    private static String unscramble(String v) {
        char[] chars = v.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }

}
