/*
 * Contract for writing output to a URL, with a variant that also returns a stream to read back.
 */
package com.dorrotor.janet.channels;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;

public interface HandshakeChannel {
    
    void send(URL url,DataOutputStream outputStream);
    DataInputStream sendAndReceive(URL url,DataOutputStream outputStream);
}
