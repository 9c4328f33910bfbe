package com.dorrotor.janet.gennet;

import static org.junit.Assert.*;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.control.Janet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Collections;
import java.nio.file.Files;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class GenNetTest {

    @Test
    public void windowOpensWithTheClassPathAndMovesItsEntries() throws Exception {
        File dir = Files.createTempDirectory("cp").toFile();
        GenNetApp app = new GenNetApp(new ConfigHolder());
        app.setClassPath(new String[] {"a.jar", "b.jar", dir.getPath() + File.separator});
        SwingUtilities.invokeAndWait(app::showFrame);
        ClassSourceFrame frame = app.frame;
        try {
            assertTrue(frame.isShowing());
            assertEquals(3, frame.getClassPathEntries().size());
            SwingUtilities.invokeAndWait(() -> {
                frame.classPathList.setSelectedIndex(2);
                ClassSourceFrame.moveUp(frame, null);
                ClassSourceFrame.moveUp(frame, null);
                ClassSourceFrame.moveUp(frame, null);
                ClassSourceFrame.moveDown(frame, null);
            });
            assertArrayEquals(new String[] {"a.jar", dir.getPath() + File.separator, "b.jar"}, ClassLoaderHolder.getClassPath());
            assertTrue(ClassNames.isLoadable("java.util.Vector"));
            assertFalse(ClassNames.isLoadable("no.such.Type"));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    public void projectBuiltSavedAndLoaded() throws Exception {
        ConfigHolder project = new ConfigHolder();
        project.addEntry("java.util.Vector", false);
        project.addEntry("java.util.Hashtable", true);
        // the keys of an entry's name, option and selection are hidden, so they share one key
        assertEquals(Collections.singletonList(""), Collections.list(project.getSourceClasses().getKeys()));
        File file = File.createTempFile("project", ".xml");
        file.deleteOnExit();
        project.saveToFile(file.getPath());
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("<>"));
        try {
            new ConfigHolder().loadFromFile(file.getPath());
            fail("read a project past its hidden keys");
        } catch (ClassCastException e) {
            // the project's two tables share that key too
        }
    }

    @Test(timeout = 30000)
    public void buildAsTheAppStartsIt() throws Exception {
        File dir = Files.createTempDirectory("build").toFile();
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        stubs.AssemblyWriterService.main(new String[] {String.valueOf(port), dir.getPath()});
        PrintStream err = System.err;
        ByteArrayOutputStream reported = new ByteArrayOutputStream();
        try {
            // batch start: the assembly writer's format is hidden, so its first call stops at the client
            GenNetApp app = new GenNetApp(new ConfigHolder());
            app.project.setSecondValue("tcp://127.0.0.1:" + port);
            System.setErr(new PrintStream(reported, true));
            assertFalse(app.build());
            assertTrue(reported.toString(), reported.toString().startsWith("1006 ") && reported.toString().contains("Unsupported format"));

            // the build thread stops at the project's tables, before any description is written
            reported.reset();
            app.setProject(new ConfigHolder());
            app.project.addEntry("java.util.Vector", false);
            app.outputFile = new File(dir, "description.xml").getPath();
            AssemblyBuildThread thread = new AssemblyBuildThread(app, false, true);
            thread.start();
            thread.join();
            assertFalse(thread.succeeded);
            assertTrue(reported.toString(), reported.toString().startsWith("1000 ") && reported.toString().contains("cannot be cast"));
            assertFalse(new File(app.outputFile).exists());
        } finally {
            System.setErr(err);
            Janet.shutdown();
            CommonConfig.getConfig().readFromStream(new ByteArrayInputStream("<JaNETConfiguration/>".getBytes()));
        }
    }

    @Test
    public void optionDialogKeepsTheBoxOnOkAndTheStartOnCancel() throws Exception {
        // for a loadable class the dialog stops at its hidden interface name; its buttons are wired before that
        SwingUtilities.invokeAndWait(() -> {
            ValueEditDialog ok = new ValueEditDialog(null, true, "no.such.Type");
            ok.selectCheckBox.setSelected(false);
            ok.okButton.doClick();
            assertFalse(ok.isSelected());
            ValueEditDialog cancel = new ValueEditDialog(null, true, "no.such.Type");
            cancel.selectCheckBox.setSelected(false);
            cancel.cancelButton.doClick();
            assertTrue(cancel.isSelected());
        });
    }

    // An unknown class compares equal both ways; a short name still gives a whole id; a short text is
    // centred in its field.
    @Test
    public void treeHelpers() throws Exception {
        assertEquals(0, com.dorrotor.janet.gennet.treeview.ComparatorFactory.compareByClass("no.such.Type", "a", "b"));
        assertEquals(0, com.dorrotor.janet.gennet.treeview.ComparatorFactory.compareByClass("no.such.Type", "b", "a"));
        assertTrue(com.dorrotor.janet.gennet.treeview.DialogSupport.generateUniqueId("abc").endsWith("-000000000abc"));
        assertEquals("**ab***", com.dorrotor.janet.gennet.treeview.StringUtils.center("ab", 7, '*'));
    }
}
