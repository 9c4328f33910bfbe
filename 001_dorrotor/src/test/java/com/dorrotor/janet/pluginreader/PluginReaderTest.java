package com.dorrotor.janet.pluginreader;

import static org.junit.Assert.*;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.configuration.CommonConfig;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs PluginReader both directly and through the remoting runtime, against a class path that
 * buildClassPath compiles at test start.
 */
public class PluginReaderTest {
    /** The calls as the .NET plug-in makes them. */
    static class PluginProxy extends RemoteProxy {
        PluginProxy(String url) throws RemoteException {
            super(PluginReader.class.getName(), "JIPluginReader", url, "binary", false, new int[0], new Object[0], new String[0]);
        }

        /**
         * One argument is sent as a string, two as a string and a boolean; the result comes back
         * in a one-element holder that invokeMethod fills.
         */
        String call(String method, Object... args) throws RemoteException {
            String[] r = new String[1];
            // The signature has one code per entry of the argument array, the return holder last,
            // so both arrays must keep the same length.
            int[] sig = args.length == 1 ? new int[] {STRING, RETURN | STRING} : new int[] {STRING, BOOLEAN, RETURN | STRING};
            Object[] all = args.length == 1 ? new Object[] {args[0], r} : new Object[] {args[0], args[1], r};
            invokeMethod(method, sig, all, null);
            return r[0];
        }
    }

    static File dir;
    static File jar;

    /** A class directory with one.Ser (serializable, with an inner class) and a jar with two.Plain and two.Sub. */
    @BeforeClass
    public static void buildClassPath() throws Exception {
        // Each run gets a fresh temporary directory, so classes from an earlier run are not picked
        // up.
        File root = Files.createTempDirectory("pr").toFile();
        dir = new File(root, "dir");
        File jarClasses = new File(root, "jarclasses");
        // one.Ser must compile first, because two.Plain and two.Sub compile against dir.
        compile(root, dir, null, "one/Ser", "package one; public class Ser implements java.io.Serializable { public class Inner {} }");
        compile(root, jarClasses, dir, "two/Plain", "package two; public class Plain { public one.Ser get() { return null; } }");
        compile(root, jarClasses, dir, "two/Sub", "package two; public class Sub extends one.Ser { }");
        // Only the two/ classes go into the jar and one.Ser stays in the directory, so the list
        // has to draw on both class-path entries.
        jar = new File(root, "two.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (String name : new String[] {"two/Plain.class", "two/Sub.class"}) {
                out.putNextEntry(new JarEntry(name));
                out.write(Files.readAllBytes(new File(jarClasses, name).toPath()));
            }
        }
    }

    static void compile(File root, File out, File classPath, String name, String source) throws Exception {
        File file = new File(root, "src/" + name + ".java");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(source);
        }
        // With no class path given, "." is used, which is enough for one.Ser since it uses only
        // java.io.
        String cp = classPath == null ? "." : classPath.getPath();
        // The compiler returns 0 on success; any other value fails the setup before a test runs.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), "-cp", cp, file.getPath()));
    }

    static String config() {
        // Two class-path entries are separated by ";", and the directory entry ends in a file
        // separator.
        return "<Config><Classpath>" + dir.getPath() + File.separator + ";" + jar.getPath() + "</Classpath></Config>";
    }

    @Test
    public void classListNamesTheClassesOfDirectoryAndJarAndWhichAreSerializable() {
        String list = new PluginReader().createClassList(config());
        assertTrue(list, list.startsWith("<Classes>") && list.endsWith("</Classes>"));
        assertTrue(list, list.contains("<Class><Name>Ser</Name><PackageName>one</PackageName><IsSerializable>true</IsSerializable></Class>"));
        assertTrue(list, list.contains("<Class><Name>Plain</Name><PackageName>two</PackageName><IsSerializable>false</IsSerializable></Class>"));
        assertTrue(list, list.contains("<Class><Name>Sub</Name><PackageName>two</PackageName><IsSerializable>true</IsSerializable></Class>"));
        // The list also names java.rmi.Remote, which neither entry holds.
        assertTrue(list, list.contains("<Name>Remote</Name><PackageName>java.rmi</PackageName><IsSerializable>false</IsSerializable>"));
        // Inner classes such as one.Ser$Inner are left out of the list.
        assertFalse(list, list.contains("Inner"));
    }

    @Test
    public void malformedRequestsAnswerAClosedError() throws Throwable {
        assertEquals("<Error>Invalid argument, missing 'Classpath' xml tag.</Error>", new PluginReader().createClassList("<Config/>"));
        String error = "<Error>Invalid argument. Exception reading XML config info at: 1 - ";
        // The unquoted attribute makes the XML unparseable. Only the fixed prefix and the closing
        // tag are checked, since the text between them comes from the parser.
        String read = new PluginReader().createReferenceInfo("<Config><Classpath attr=oops></Config>", true);
        assertTrue(read, read.startsWith(error) && read.endsWith("</Error>"));
    }

    @Test(timeout = 30000)
    public void pluginCallsThroughTheRuntime() throws Exception {
        int port;
        // Binding to port 0 picks a free port, which is released again before the server binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // main starts the server on that port and returns, so the calls below go over TCP.
        PluginReader.main(new String[] {String.valueOf(port)});
        try {
            PluginProxy plugin = new PluginProxy("tcp://127.0.0.1:" + port + "/PluginReader");
            assertTrue(plugin.call("createClassList", config()).contains("<Name>Sub</Name><PackageName>two</PackageName><IsSerializable>true</IsSerializable>"));
            // the project's settings keys are hidden: its tables share one key and the second one read is the wrong type
            for (String method : new String[] {"createReferenceInfo", "createClassDescriptions"}) {
                try {
                    plugin.call(method, config(), Boolean.TRUE);
                    fail(method + " went past the hidden keys");
                } catch (RemoteException e) {
                    assertTrue(e.getMessage(), e.getMessage().contains("cannot be cast to class com.dorrotor.janet.gennet.Setting"));
                }
            }
        } finally {
            new PluginReader().stopServer();
            // Resets the shared configuration, so later tests in the same JVM start from an empty
            // one.
            CommonConfig.getConfig().readFromStream(new ByteArrayInputStream("<JaNETConfiguration/>".getBytes()));
            // the client leaves a faulted call's connection open; once collected it closes, and the server's thread ends
            for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getSimpleName().equals("PoolThread")); i++) {
                System.gc();
                Thread.sleep(50);
            }
        }
    }
}
