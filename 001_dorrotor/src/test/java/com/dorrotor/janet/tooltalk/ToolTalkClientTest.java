package com.dorrotor.janet.tooltalk;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.junit.Test;

public class ToolTalkClientTest
{
    // Discovery as GenJava's first page runs it, inside a network namespace that has only lo,
    // with the responder stand-in announcing a location.
    @Test(timeout = 30000)
    public void discoveryFindsResponderInLoopbackNamespace() throws Exception
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Uses surefire's test class path when there is one, otherwise the JVM's own.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        String location = "tcp://127.0.0.1:9000/AssemblyReader";
        // Exits 3 if lo or the multicast route cannot be set up. The responder runs in the
        // background, the client is tried up to five times a second apart until its output names
        // the location, and the responder is then killed.
        String script = "ip link set lo up && ip route add 224.0.0.0/4 dev lo || exit 3; "
            + "\"$0\" -cp \"$1\" stubs.GenServiceResponder " + location + " & "
            + "for i in 1 2 3 4 5; do sleep 1; out=$(\"$0\" -cp \"$1\" " + ToolTalkClient.class.getName() + " 2>&1); "
            + "case \"$out\" in *" + location + "*) break;; esac; done; echo \"$out\"; kill $!";
        Process p;
        try
        {
            // java and cp become $0 and $1 of the script; if unshare cannot be launched, p stays
            // null and the test is skipped.
            p = new ProcessBuilder("unshare", "-n", "sh", "-c", script, java, cp).redirectErrorStream(true).start();
        }
        catch (java.io.IOException e)
        {
            p = null;
        }
        assumeTrue(p != null);
        String out = new String(p.getInputStream().readAllBytes());
        // Skips rather than fails when the namespace could not be set up.
        assumeTrue(p.waitFor() != 3 && !out.contains("unshare:"));
        assertTrue(out, out.contains("Received: Enter Host Manually"));
        assertTrue(out, out.contains("Received: " + location));
    }
}
