package com.dorrotor.janet.gennet;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.File;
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
}
