package com.dorrotor.janetlicense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.JanetConfig;
import com.dorrotor.janet.configuration.LicenseConfig;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenceRefusedTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void madeUpLicenceInJanetXmlIsRefused() throws Exception {
        // The temporary folder rule deletes this file after the test, so no licence stays
        // installed.
        File janetXml = folder.newFile("janet.xml");
        FileWriter w = new FileWriter(janetXml);
        w.write("<JaNETConfiguration><Dorrotor-License><licensee>Test Co</licensee><janet><installed_products>"
                + "<product name=\"Janet\"><license>[0123456789ABCDEF0123456789ABCDEF]</license></product>"
                + "</installed_products></janet></Dorrotor-License></JaNETConfiguration>");
        w.close();
        CommonConfig config = new CommonConfig();
        config.readFromFile(janetXml.getPath());
        LicenseConfig lc = config.getLicenseConfig();
        String licence = lc.getJanetLicenseConfig().getInstalledProducts("Janet").getLicense();
        // The bracketed licence comes back unchanged, so the refusals below come from the checks,
        // not from reading the XML.
        assertEquals("[0123456789ABCDEF0123456789ABCDEF]", licence);

        // what Janetor's licence panel shows
        assertFalse(new LicenseChecker().check("Janet", lc.getLicensee(), licence).isValid());
        // The runtime config must refuse the same licence with IllegalArgumentException; any other
        // exception propagates and fails the test.
        try {
            new JanetConfig(janetXml.getPath()).getLicenseInfo("Janet");
            fail("a made-up licence was decoded");
        } catch (IllegalArgumentException refused) {
        }
    }
}
