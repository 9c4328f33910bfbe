package com.dorrotor.janet.tooltalk;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ToolTalkClientTest
{
    /** Runs the command inside a network namespace that has only lo, with java and the class path as $0 and $1. */
    static String inLoopbackNamespace(String command) throws Exception
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        String script = "ip link set lo up && ip route add 224.0.0.0/4 dev lo || exit 3; " + command;
        Process p;
        try
        {
            p = new ProcessBuilder("unshare", "-n", "sh", "-c", script, java, cp).redirectErrorStream(true).start();
        }
        catch (java.io.IOException e)
        {
            p = null;
        }
        assumeTrue(p != null);
        String out = new String(p.getInputStream().readAllBytes());
        assumeTrue(p.waitFor() != 3 && !out.contains("unshare:"));
        return out;
    }

    // Discovery as GenJava's first page runs it, with the responder stand-in announcing a location.
    @Test(timeout = 30000)
    public void discoveryFindsResponderInLoopbackNamespace() throws Exception
    {
        String location = "tcp://127.0.0.1:9000/AssemblyReader";
        String out = inLoopbackNamespace("\"$0\" -cp \"$1\" stubs.GenServiceResponder " + location + " & "
            + "for i in 1 2 3 4 5; do sleep 1; out=$(\"$0\" -cp \"$1\" " + ToolTalkClient.class.getName() + " 2>&1); "
            + "case \"$out\" in *" + location + "*) break;; esac; done; echo \"$out\"; kill $!");
        assertTrue(out, out.contains("Received: Enter Host Manually"));
        assertTrue(out, out.contains("Received: " + location));
    }

    // Once discovery has returned, its listener is no longer left waiting in receive.
    @Test(timeout = 30000)
    public void discoveryLeavesNoListenerRunning() throws Exception
    {
        File source = new File(Files.createTempDirectory("discover").toFile(), "Discover.java");
        String client = ToolTalkClient.class.getName();
        Files.write(source.toPath(), ("public class Discover { public static void main(String[] a) throws Exception { "
            + client + ".discoverHosts(); Thread.sleep(500); int n = 0; for (Thread t : Thread.getAllStackTraces().keySet()) "
            + "if (t instanceof " + client + ") n++; System.out.println(\"listeners: \" + n); } }").getBytes());
        String out = inLoopbackNamespace("\"$0\" -cp \"$1\" " + source.getPath());
        assertTrue(out, out.contains("listeners: 0"));
    }
}
