package com.dorrotor.janet.channels;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.control.Janet;
import com.dorrotor.util.logging.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The log file that Janet.init opens, written at the configured level and filter, paused and resumed. */
public class LoggingCallTest {
    final File log = new File("target/janet-logging-test.log");

    @After
    public void stop() throws Exception {
        Janet.shutdown();
        Log.startLogging(new FileWriter(log, true), Log.OFF, Log.LOG_NONE);
        CommonConfig.getConfig().readFromStream(new ByteArrayInputStream("<JaNETConfiguration/>".getBytes()));
    }

    String text() throws Exception {
        return new String(Files.readAllBytes(log.toPath()));
    }

    @Test(timeout = 30000)
    public void connectionFilterLogsCallsButNotStartupUntilPaused() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        String url = "tcp://127.0.0.1:" + port + "/Calculator.rem";
        String xml = "<JaNETConfiguration><LoggingSettings><LogFile>" + log.getPath() + "</LogFile><LogLevel>3</LogLevel>"
            + "<LogFilter>" + Log.CONNECTION + "</LogFilter></LoggingSettings><ServerMap><com.dorrotor.janet.channels.Calculator>"
            + "<ActivationMode>1</ActivationMode><AssemblyName>Tests</AssemblyName><URI>" + url
            + "</URI></com.dorrotor.janet.channels.Calculator></ServerMap><ClientMap><default><Format>binary</Format></default></ClientMap></JaNETConfiguration>";
        Janet.init(null, new ByteArrayInputStream(xml.getBytes()));
        SecureCallTest.CalculatorProxy calculator = new SecureCallTest.CalculatorProxy(url, "binary");

        assertEquals(5, calculator.add(2, 3));
        assertTrue(text().contains("Log Filter = connection"));
        assertTrue(text().contains("Client connection connected to: " + url));
        assertFalse("startup lines are filtered out", text().contains("starting on port"));

        Janet.disableLogging();
        int paused = text().length();
        assertEquals(7, calculator.add(3, 4));
        assertEquals(paused, text().length());

        Janet.reenableLogging();
        assertEquals(9, calculator.add(4, 5));
        assertTrue(text().length() > paused);
    }
}
