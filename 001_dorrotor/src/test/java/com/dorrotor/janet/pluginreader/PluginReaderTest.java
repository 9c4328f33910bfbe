package com.dorrotor.janet.pluginreader;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.BeforeClass;
import org.junit.Test;

public class PluginReaderTest {
    static File dir;
    static File jar;

    /** A class directory with one.Ser (serializable, with an inner class) and a jar with two.Plain and two.Sub. */
    @BeforeClass
    public static void buildClassPath() throws Exception {
        File root = Files.createTempDirectory("pr").toFile();
        dir = new File(root, "dir");
        File jarClasses = new File(root, "jarclasses");
        compile(root, dir, null, "one/Ser", "package one; public class Ser implements java.io.Serializable { public class Inner {} }");
        compile(root, jarClasses, dir, "two/Plain", "package two; public class Plain { public one.Ser get() { return null; } }");
        compile(root, jarClasses, dir, "two/Sub", "package two; public class Sub extends one.Ser { }");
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
        String cp = classPath == null ? "." : classPath.getPath();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), "-cp", cp, file.getPath()));
    }

    static String config() {
        return "<Config><Classpath>" + dir.getPath() + File.separator + ";" + jar.getPath() + "</Classpath></Config>";
    }

    @Test
    public void classListNamesTheClassesOfDirectoryAndJarAndWhichAreSerializable() {
        String list = new PluginReader().createClassList(config());
        assertTrue(list, list.startsWith("<Classes>") && list.endsWith("</Classes>"));
        assertTrue(list, list.contains("<Class><Name>Ser</Name><PackageName>one</PackageName><IsSerializable>true</IsSerializable></Class>"));
        assertTrue(list, list.contains("<Class><Name>Plain</Name><PackageName>two</PackageName><IsSerializable>false</IsSerializable></Class>"));
        assertTrue(list, list.contains("<Class><Name>Sub</Name><PackageName>two</PackageName><IsSerializable>true</IsSerializable></Class>"));
        assertTrue(list, list.contains("<Name>Remote</Name><PackageName>java.rmi</PackageName><IsSerializable>false</IsSerializable>"));
        assertFalse(list, list.contains("Inner"));
    }

    @Test
    public void classListWithoutClasspathIsAClosedError() {
        assertEquals("<Error>Invalid argument, missing 'Classpath' xml tag.</Error>", new PluginReader().createClassList("<Config/>"));
    }
}
