package com.dorrotor.janet.configuration;

import static org.junit.Assert.*;

import com.dorrotor.util.xml.XmlException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import org.junit.Test;

public class CommonConfigTest {

    @Test
    public void sampleEditedWrittenAndReadBack() throws Exception {
        CommonConfig config = new CommonConfig();
        config.readFromFile("janet.xml");
        assertEquals("tcp://127.0.0.1:8088/Hashtable", config.getServerConfig("java.util.Hashtable").getURI());

        config.getServerConfig("java.util.Hashtable").setURI("tcp://127.0.0.1:9099/Table");
        config.getClientConfig("default").setFormat("soap");
        config.getClientConfig("default").setAuthPassword("a&b<c>\"d\" \u00e9\u4e2d");
        File file = File.createTempFile("janet", ".xml");
        file.deleteOnExit();
        config.writeToFile(file.getPath());

        CommonConfig read = new CommonConfig();
        read.readFromFile(file.getPath());
        assertEquals("tcp://127.0.0.1:9099/Table", read.getServerConfig("java.util.Hashtable").getURI());
        assertEquals("soap", read.getClientConfig("default").getFormat());
        assertEquals("a&b<c>\"d\" \u00e9\u4e2d", read.getClientConfig("default").getAuthPassword());
        assertEquals("janet.log", read.getLoggingConfig().getLogFile());
    }

    @Test
    public void malformedFileNamesItsLine() throws Exception {
        File file = File.createTempFile("bad", ".xml");
        file.deleteOnExit();
        try (FileWriter out = new FileWriter(file)) {
            out.write("<JaNETConfiguration>\n  <RemotingVersion>11</RemotingVersion>\n  <ServerMap attr=oops>\n</JaNETConfiguration>\n");
        }
        try {
            new CommonConfig().readFromFile(file.getPath());
            fail("malformed file read");
        } catch (XmlException e) {
            assertEquals(3, e.getLineNumber());
            assertTrue(e.getMessage(), e.getMessage().contains("line 3"));
        }
    }

    @Test
    public void ejbReferenceStaysInItsOwnWarConfig() {
        WarConfig war = new WarConfig();
        war.setWarEjbRefConfig("ejb/Calc", new WarEjbRefConfig());
        assertNotNull(war.getWarEjbRefConfigMap().getWarEjbRefConfig("ejb/Calc"));
        assertNull(new WarConfig().getWarEjbRefConfigMap().getWarEjbRefConfig("ejb/Calc"));
    }

    @Test
    public void warIsRefusedUntilTheConfigurationInMemoryIsInAFile() throws Exception {
        File file = File.createTempFile("janet", ".xml");
        file.deleteOnExit();
        JanetConfig config = new JanetConfig("janet.xml");
        config.setWarFileName(file.getPath() + ".war");
        config.writeConfigToFile(file.getPath());

        // edits written to a stream are still unsaved
        config.setLogLevel(JanetConfig.LOG_VERBOSE);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        config.writeConfigToStream(stream);
        assertWarRefused(config);

        // a configuration read from a stream is not the file's
        config.writeConfigToFile(file.getPath());
        config.readConfigFromStream(new ByteArrayInputStream(stream.toByteArray()));
        assertWarRefused(config);
    }

    private static void assertWarRefused(JanetConfig config) throws Exception {
        try {
            config.writeWarFile();
            fail("WAR built from a file that does not hold the configuration");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("writeConfigToFile"));
        }
    }
}
