package com.dorrotor.janet;

import com.dorrotor.janet.control.Janet;

import java.io.IOException;

/**
 * The <CODE>com.dorrotor.janet.Main</CODE> class is a simple command line application for testing J-Integra for .NET.  Running this class via the
 * <CODE>java</CODE> command results in the initialization of J-Integra for .NET.  Pressing Enter will cause J-Integra for .NET
 * to shut down and then exit.
 *
 */
public class Main
{
    private Main() {}

    /**
     * Command line main method.
     *
     * @param args ignored
     * @throws RemoteException in the event of any errors
     */
    public static void main(String[] args)
        throws RemoteException
    {
        System.err.println("Starting J-Integra for .NET Runtime");
        System.err.println("Copyright 2001-2003 Example Vendor Ltd. All rights reserved.");
        System.err.println("");
        System.err.println("Press Enter to Shutdown J-Integra for .NET Container");

        // Blocks on reading standard input after starting up; any input or end of stream goes on
        // to shutdown.
        Janet.init();

        // A single read of up to 34 bytes returns on Enter, and the bytes are thrown away.
        byte[] wait = new byte[34];
        try
        {
            System.in.read(wait);
        }
        catch (IOException e) { e.printStackTrace(); }

        Janet.shutdown();

        // Forces exit so threads still running after shutdown cannot keep the JVM alive.
        System.exit(0);
    }
}
