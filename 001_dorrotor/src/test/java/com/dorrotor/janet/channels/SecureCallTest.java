package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.control.Janet;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A client proxy calling a served object over secure remoting on TCP, as Janet.init sets it up. */
public class SecureCallTest {
    static class CalculatorProxy extends RemoteProxy {
        CalculatorProxy(String url, String format) throws RemoteException {
            // The class name and "Tests" must match the ServerMap entry's element name and its
            // AssemblyName.
            super("com.dorrotor.janet.channels.Calculator", "Tests", url, format, false, new int[0], new Object[0], new String[0]);
        }

        int add(int a, int b) throws RemoteException {
            int[] r = new int[1];
            // The last slot carries the result, which is read back as r[0].
            invokeMethod("add", new int[] { INT, INT, RETURN | INT }, new Object[] { a, b, r }, null);
            return r[0];
        }

        String echo(String s) throws RemoteException {
            String[] r = new String[1];
            invokeMethod("echo", new int[] { STRING, RETURN | STRING }, new Object[] { s, r }, null);
            return r[0];
        }
    }

    @After
    public void stop() throws Exception {
        Janet.shutdown();
        // Resets the shared configuration, so the next test does not inherit this one's maps.
        CommonConfig.getConfig().readFromStream(new ByteArrayInputStream("<JaNETConfiguration/>".getBytes()));
    }

    void callOver(String format, String algorithm) throws Exception {
        int port;
        // Used only to learn a free port. The socket is closed before Janet.init binds it.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        String url = "tcp://127.0.0.1:" + port + "/Calculator.rem";
        // The same protocol and algorithm go to the server default and the client default, so both
        // ends agree.
        String encrypt = "<EncryptProtocol>secureremoting</EncryptProtocol><EncryptAlgorithm>" + algorithm + "</EncryptAlgorithm>";
        String xml = "<JaNETConfiguration><ServerMap><default>" + encrypt + "</default>"
            + "<com.dorrotor.janet.channels.Calculator><ActivationMode>1</ActivationMode><AssemblyName>Tests</AssemblyName><URI>" + url
            + "</URI></com.dorrotor.janet.channels.Calculator></ServerMap>"
            + "<ClientMap><default><Format>" + format + "</Format>" + encrypt + "</default></ClientMap></JaNETConfiguration>";
        Janet.init(null, new ByteArrayInputStream(xml.getBytes()));
        CalculatorProxy calculator = new CalculatorProxy(url, format);
        assertEquals("echo over " + format, calculator.echo("over " + format));
        assertEquals(5, calculator.add(2, 3));
    }

    @Test(timeout = 30000)
    public void binaryOverDes() throws Exception {
        callOver("binary", "des");
    }

    @Test(timeout = 30000)
    public void soapOverTripleDes() throws Exception {
        callOver("soap", "3des");
    }
}
