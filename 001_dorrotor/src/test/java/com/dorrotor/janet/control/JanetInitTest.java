package com.dorrotor.janet.control;

import com.dorrotor.janet.configuration.CommonConfig;

import org.junit.Test;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;

public class JanetInitTest {
    /** A configuration that serves nothing still starts: the runtime is up and keeps its settings until shutdown. */
    @Test(timeout = 20000)
    public void startsWithoutServerMap() throws Exception {
        // Starts from a stopped runtime, so the first init below actually applies its settings.
        Janet.shutdown();
        try {
            Janet.init(null, new ByteArrayInputStream("<JaNETConfiguration><RemotingVersion>11</RemotingVersion></JaNETConfiguration>".getBytes("UTF-8")));
            // A second init while running must not throw, and must leave the first settings in
            // place despite the truncated document.
            Janet.init(null, new ByteArrayInputStream("<JaNETConfiguration><RemotingVersion>".getBytes("UTF-8")));
            assertEquals(11, CommonConfig.getConfig().getRemotingVersion());
        } finally {
            Janet.shutdown();
        }
    }
}
