package com.dorrotor.janet.genjava;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import com.dorrotor.util.tools.ErrorInfo;
import com.dorrotor.util.xml.XmlException;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

public class GenJavaTest
{
    static final String JAVA = System.getProperty("java.home") + "/bin/java";
    /**
     * The surefire test class path when it is set, since the child JVMs need the test classes as
     * well.
     */
    static final String CP = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));

    /**
     * Waits at most the given seconds and kills a child still running, then returns its merged
     * stdout and stderr.
     */
    static String run(File dir, long seconds, String... command) throws Exception
    {
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        if (!p.waitFor(seconds, java.util.concurrent.TimeUnit.SECONDS)) p.destroyForcibly();
        return new String(p.getInputStream().readAllBytes());
    }

    // The start command, in a namespace with only lo (the frame asks for hosts by multicast first):
    // the frame stops where its content pane is given a hidden layout constraint.
    @Test(timeout = 60000)
    public void startStopsAtHiddenLayoutConstraint() throws Exception
    {
        // Needs a display; the test is skipped without one.
        assumeTrue(System.getenv("DISPLAY") != null);
        String out = run(null, 40, "unshare", "-n", "sh", "-c",
            "ip link set lo up && ip route add 224.0.0.0/4 dev lo || { echo no namespace; exit 3; }; exec \"$0\" -cp \"$1\" " + GenJavaApp.class.getName(), JAVA, CP);
        // Skipped where unshare or the namespace set-up is not available.
        assumeTrue(!out.contains("unshare:") && !out.contains("no namespace"));
        assertTrue(out, out.contains("IllegalArgumentException: cannot add to layout: unknown constraint: \n"));
        assertTrue(out, out.contains("at com.dorrotor.janet.genjava.GenJavaFrame.<init>(GenJavaFrame.java:217)"));
    }

    // Settings are written under the hidden root and key names, which are one empty name: the three
    // values are one, and the reader refuses the empty tag when they are loaded again.
    @Test
    public void settingsSavedAndLoaded() throws Exception
    {
        File file = File.createTempFile("genjava", ".xml");
        GenJavaSettings settings = new GenJavaSettings();
        settings.setLocation("tcp://127.0.0.1:1/a.rem");
        settings.setOutput("Model.xml");
        settings.setExtra("/tmp/out");
        assertEquals("/tmp/out", settings.getLocation());
        settings.saveToFile(file.getPath());
        assertEquals("<>\n    <>/tmp/out</>\n</>", new String(Files.readAllBytes(file.toPath())).replace("\r", "").trim());
        try
        {
            new GenJavaSettings().loadFromFile(file.getPath());
            fail();
        }
        catch (XmlException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Missing tag name"));
        }
        file.delete();
    }

    @Test
    public void validatorRefusesMissingNameAndDirectory() throws Exception
    {
        // A code stays 0 if its call does not throw, so a missing refusal shows in the array.
        int[] codes = new int[2];
        try { GenJavaValidator.validateName(""); } catch (ErrorInfo e) { codes[0] = e.getCode(); }
        try { GenJavaValidator.validateDirectory(null); } catch (ErrorInfo e) { codes[1] = e.getCode(); }
        assertArrayEquals(new int[] {1003, 1004}, codes);
    }

    // The command-line run: the local-file branch is taken for the hidden (empty) location, and as
    // location, model file and output directory are one setting, the model file read is the empty name.
    @Test(timeout = 20000)
    public void quietRunWithLocalModelStopsAtEmptyPath() throws Exception
    {
        File model = File.createTempFile("model", ".xml");
        // Three free arguments select the command-line run; the empty first argument is the
        // location.
        String err = run(null, 30, JAVA, "-cp", CP, GenJavaApp.class.getName(), "", model.getPath(), "");
        assertTrue(err, err.contains("\n2008    (No such file or directory)"));
        model.delete();
    }

    // What the reader runs on a model file: no element matches the hidden tag names, so no type is
    // read, and the marker file, whose name is hidden, is the output directory itself.
    @Test
    public void modelFileGeneratesIntoTheDirectoryPath() throws Exception
    {
        File model = File.createTempFile("model", ".xml");
        FileWriter w = new FileWriter(model);
        w.write("<?xml version=\"1.0\"?>\n<types namespace=\"N\"><type name=\"A\"><name>A</name></type></types>\n");
        w.close();
        GenJavaApp app = new GenJavaApp();
        XmlModelLoader loader = new XmlModelLoader(model.getPath(), app);
        // null rather than an empty collection: no type was read at all.
        assertNull(loader.types);
        File dir = Files.createTempDirectory("genjava").toFile();
        File kept = new File(dir, "kept");
        kept.createNewFile();
        try
        {
            new JavaStubGenerator(loader, dir.getPath(), app).generate();
            fail();
        }
        catch (ErrorInfo e)
        {
            assertEquals(0, e.getCode());
            assertTrue(e.getMessageText(), e.getMessageText().endsWith(dir.getPath() + " (Is a directory)"));
        }
        assertTrue(kept.delete() && dir.delete() && model.delete());
    }

    // The command-line run against the assembly-reader stand-in, which the runtime started by the proxy
    // serves on loopback: the proxy is built, and the call stops at the format, whose name is hidden,
    // before it is sent.
    @Test(timeout = 60000)
    public void quietRunAgainstAssemblyReaderStandIn() throws Exception
    {
        ServerSocket free = new ServerSocket(0);
        String url = "tcp://127.0.0.1:" + free.getLocalPort() + "/AssemblyReader.rem";
        free.close();
        File dir = Files.createTempDirectory("genjava").toFile();
        // janet.xml in the child's working folder maps the service to that URL and sets the binary
        // format.
        write(new File(dir, "janet.xml"), "<JaNETConfiguration><RemotingVersion>11</RemotingVersion><ServerMap>"
            + "<stubs.AssemblyReaderService><ActivationMode>2</ActivationMode><URI>" + url + "</URI>"
            + "</stubs.AssemblyReaderService></ServerMap><ClientMap><default><Format>binary</Format></default>"
            + "</ClientMap></JaNETConfiguration>");
        // Runs in dir so the child reads that janet.xml.
        String out = run(dir, 30, JAVA, "-cp", CP, GenJavaApp.class.getName(), "Type", "Type", url);
        assertTrue(out, out.contains("2002   Unsupported format : "));
    }

    static void write(File file, String text) throws Exception
    {
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }
}
