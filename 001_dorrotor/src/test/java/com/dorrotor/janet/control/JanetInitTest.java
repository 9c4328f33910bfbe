package com.dorrotor.janet.control;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class JanetInitTest {
    /** A configuration that serves nothing still starts and shuts down. */
    @Test(timeout = 20000)
    public void startsWithoutServerMap() throws Exception {
        Janet.init(null, new ByteArrayInputStream("<JaNETConfiguration><RemotingVersion>11</RemotingVersion></JaNETConfiguration>".getBytes("UTF-8")));
        Janet.shutdown();
    }
}
