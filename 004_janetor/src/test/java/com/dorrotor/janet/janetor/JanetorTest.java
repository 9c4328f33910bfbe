package com.dorrotor.janet.janetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.InstalledProductsMap;
import com.dorrotor.util.tools.MessageDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the Janetor window as its menus do, on a copy of the sample janet.xml.
 */
public class JanetorTest {
    private File file;
    private Messages frame;

    @Before
    public void start() throws Exception {
        // Works on a temporary copy so the sample janet.xml in the working folder is never
        // modified.
        file = File.createTempFile("janet", ".xml");
        Files.copy(new File("janet.xml").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        onEdt(() -> { JanetorApp.main(new String[] {file.getPath()}); return null; });
        frame = waitFor(Messages.class, null);
    }

    @After
    public void stop() throws Exception {
        // Also closes dialogs a failed test left open.
        onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
        file.delete();
    }

    @Test(timeout = 20000)
    public void opensEditsAndSaves() throws Exception {
        // invokeLater, not onEdt: the chooser is modal, and invokeAndWait would block until it
        // closed.
        SwingUtilities.invokeLater(() -> menu("Open...").doClick());
        JDialog chooserDialog = waitFor(JDialog.class, JFileChooser.class);
        onEdt(() -> {
            JFileChooser chooser = find(chooserDialog, JFileChooser.class);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
        waitGone(chooserDialog);

        ServerPanel server = (ServerPanel) tab(select("Servers", "java.util.Hashtable"), 0);
        onEdt(() -> {
            JTextField host = field(server, "servletPathField");
            host.setText("otherhost");
            typed(host);
            return null;
        });
        ClientSettingsPanel client = (ClientSettingsPanel) tab(select("Clients", "default"), 0);
        Object formatKey = onEdt(() -> {
            JComboBox formats = field(client, "formatBox");
            formats.setSelectedIndex(1);
            return ((PairList) field(client, "formats")).getKey(formats.getSelectedItem());
        });
        AdvancedSettingsTab advanced = (AdvancedSettingsTab) tab(select("General"), 1);
        onEdt(() -> {
            JTextField level = field(advanced, "logLevelField");
            // Larger than the int maximum (2147483647). The save is expected to store log level 0.
            level.setText("99999999999");
            typed(level);
            return null;
        });
        TcpServerPanel tcp = (TcpServerPanel) tab(select("TCP server"), 0);
        onEdt(() -> {
            JTextField backlog = field(tcp, "backlogField");
            backlog.setText("77");
            typed(backlog);
            menu("Save").doClick();
            return null;
        });

        CommonConfig saved = read();
        assertTrue(saved.getServerConfig("java.util.Hashtable").getURI().contains("otherhost"));
        assertEquals(formatKey, saved.getClientConfig("default").getFormat());
        assertEquals(77, saved.getTcpServerConfig().getTcpBacklog());
        assertEquals(0, saved.getLoggingConfig().getLogLevel());
    }

    @Test(timeout = 20000)
    public void startsOnUnreadableFileThenAddsProductWithValidNameOnlyAndRemovesIt() throws Exception {
        // Closes the window from start before launching one on the unreadable file.
        onEdt(() -> { frame.dispose(); return null; });
        Files.write(file.toPath(), "<janet><></></janet>".getBytes());
        // Launched with invokeLater so this thread can find and close the error report.
        SwingUtilities.invokeLater(() -> JanetorApp.main(new String[] {file.getPath()}));
        MessageDialog report = waitFor(MessageDialog.class, null);
        // 1000 is ERROR_READ in Messages.
        assertTrue(report.getTitle().endsWith("1000"));
        onEdt(() -> { report.dispose(); return null; });
        frame = waitFor(Messages.class, null);

        select("Servers");
        SwingUtilities.invokeLater(() -> menu("Add product...").doClick());
        IdentifierDialog dialog = waitFor(IdentifierDialog.class, null);
        onEdt(() -> { dialog.nameField.setText("1calc"); return null; });
        SwingUtilities.invokeLater(() -> dialog.okButton.doClick());
        // A name starting with a digit is refused with a message box, and the identifier dialog
        // stays open.
        JDialog refusal = waitFor(JDialog.class, JOptionPane.class);
        onEdt(() -> { refusal.dispose(); return null; });
        assertTrue(dialog.isShowing());
        onEdt(() -> { dialog.nameField.setText("com.example.Calc"); dialog.okButton.doClick(); return null; });
        waitGone(dialog);

        ConfigPanelBase added = select("Servers", "com.example.Calc");
        assertTrue(added instanceof ProductTabsPanel);
        assertNotSame(frame.getConfig().getServerConfig("other"), frame.getConfig().getServerConfig("com.example.Calc"));
        // The read failed, so no file name is set, and Save opens the Save As chooser.
        choose("Save", file);
        assertNotNull(read().getServerConfigMap().getServerConfig("com.example.Calc"));

        // The new entry is still selected after being added, so Remove acts on it.
        onEdt(() -> { menu("Remove product").doClick(); menu("Save").doClick(); return null; });
        assertNull(read().getServerConfigMap().getServerConfig("com.example.Calc"));
    }

    @Test(timeout = 20000)
    public void passwordMismatchIsReportedAndNotSaved() throws Exception {
        ConfigPanelBase entry = select("Clients", "default");
        ClientAuthPanel auth = (ClientAuthPanel) tab(entry, 1);
        onEdt(() -> {
            JTextField user = field(auth, "userIdField");
            user.setText("someone");
            typed(user);
            ClientAuthPanel.getPasswordField(auth).setText("one");
            ClientAuthPanel.getConfirmPasswordField(auth).setText("two");
            return null;
        });
        SwingUtilities.invokeLater(() -> menu("Save").doClick());
        MessageDialog report = waitFor(MessageDialog.class, null);
        // The save is refused with code 1800. The file must keep the old user id, and the entry
        // must stay changed.
        assertTrue(report.getTitle().endsWith("1800"));
        onEdt(() -> { report.dispose(); return null; });
        waitGone(report);

        assertFalse("someone".equals(read().getClientConfig("default").getAuthUserid()));
        assertTrue(entry.isChanged());
    }

    @Test(timeout = 20000)
    public void webServerSettingsArePushedToServerPanels() throws Exception {
        WebServerConfigPanel web = (WebServerConfigPanel) select("Web server");
        onEdt(() -> {
            WebServerConfigPanel.getRunWebserverBox(web).doClick();
            WebServerConfigPanel.getWebserverPortField(web).setText("9099");
            WebServerConfigPanel.getServletPathField(web).setText("servlet/remoting");
            return null;
        });
        ServerPanel server = (ServerPanel) tab(select("Servers", "java.util.Hashtable"), 0);
        onEdt(() -> {
            // Only changed panels are saved, so a key event marks the server entry changed before
            // Save.
            typed(field(server, "assemblyField"));
            menu("Save").doClick();
            return null;
        });
        CommonConfig saved = read();
        assertTrue(saved.getRunWebserver());
        assertTrue(saved.getServerConfig("java.util.Hashtable").getURI().contains("9099"));
        assertTrue(saved.getServerConfig("java.util.Hashtable").getURI().contains("servlet/remoting"));
    }

    @Test(timeout = 20000)
    public void ejbReferenceDialogClosedByWindowAddsNothingAndWarIsWritten() throws Exception {
        File jar = File.createTempFile("janet", ".jar");
        File war = new File(file.getPath() + ".war");
        EditorPanel panel = (EditorPanel) select("WAR");
        onEdt(() -> {
            JTextField archive = field(panel, "janetArchiveField");
            archive.setText(jar.getPath());
            typed(archive);
            ((JTextField) field(panel, "warFileField")).setText(war.getPath());
            return null;
        });
        ActionHandler refs = field(panel, "ejbRefs");
        JButton add = field(refs, "addButton");
        SwingUtilities.invokeLater(() -> add.doClick());
        SettingsDialog dialog = waitFor(SettingsDialog.class, null);
        // Closing through the window, not a button, must add no reference.
        onEdt(() -> { dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)); return null; });
        waitGone(dialog);
        JButton write = field(panel, "writeButton");
        SwingUtilities.invokeLater(() -> write.doClick());

        // The write was queued with invokeLater. Running read on the event thread waits until the
        // write has finished.
        assertEquals(0, onEdt(() -> read()).getWarConfig().getWarEjbRefConfigMap().getChildNames().length);
        try (ZipFile zip = new ZipFile(war)) {
            assertNotNull(zip.getEntry("WEB-INF/classes/com/dorrotor/janet/janet.xml"));
            assertNotNull(zip.getEntry("WEB-INF/lib/" + jar.getName()));
        } finally {
            jar.delete();
            war.delete();
        }
    }

    @Test(timeout = 20000)
    public void importsLicenceShownNotValidAndSnippet() throws Exception {
        File licence = write("<Dorrotor-License><licensee>ACME</licensee><janet><installed_products>"
                + "<product name=\"Bridge\"><license>KEY-1</license></product></installed_products></janet></Dorrotor-License>");
        File snippet = write("<snippet><licensee>ACME</licensee><installed_products>"
                + "<product name=\"Extra\"><license>KEY-2</license></product></installed_products></snippet>");
        choose("Import license...", licence);
        LicensePanel bridge = (LicensePanel) select("Licenses", "Bridge");
        assertEquals("KEY-1", bridge.licenseKeyValue.getText());
        assertEquals("", bridge.statusValue.getText());
        choose("Import snippet...", snippet);
        select("Licenses", "Extra");
        onEdt(() -> { menu("Save").doClick(); return null; });
        InstalledProductsMap products = read().getLicenseConfig().getJanetLicenseConfig().getInstalledProductsMap();
        assertEquals("KEY-1", products.getInstalledProducts("Bridge").getLicense());
        assertEquals("KEY-2", products.getInstalledProducts("Extra").getLicense());
        select("Licenses", "Extra");
        // Remove product acts on the Extra license selected just before.
        onEdt(() -> { menu("Remove product").doClick(); menu("Save").doClick(); return null; });
        assertNull(read().getLicenseConfig().getJanetLicenseConfig().getInstalledProductsMap().getInstalledProducts("Extra"));
        licence.delete();
        snippet.delete();
    }

    private void choose(String command, File chosen) throws Exception {
        SwingUtilities.invokeLater(() -> menu(command).doClick());
        JDialog chooserDialog = waitFor(JDialog.class, JFileChooser.class);
        onEdt(() -> {
            JFileChooser chooser = find(chooserDialog, JFileChooser.class);
            chooser.setSelectedFile(chosen);
            chooser.approveSelection();
            return null;
        });
        waitGone(chooserDialog);
    }

    private static File write(String text) throws Exception {
        File f = File.createTempFile("janetor", ".xml");
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private CommonConfig read() throws Exception {
        CommonConfig config = new CommonConfig();
        config.readFromFile(file.getPath());
        return config;
    }

    /* Selects the tree node reached through the given labels and returns its panel. */
    private ConfigPanelBase select(String... labels) throws Exception {
        return onEdt(() -> {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) frame.getTree().getModel().getRoot();
            for (String label : labels) {
                DefaultMutableTreeNode next = null;
                for (int i = 0; i < node.getChildCount(); i++) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
                    // If two children share a label, the last one wins.
                    if (child.getUserObject().toString().equals(label)) {
                        next = child;
                    }
                }
                assertNotNull(label, next);
                node = next;
            }
            frame.getTree().setSelectionPath(new TreePath(node.getPath()));
            return (ConfigPanelBase) node.getUserObject();
        });
    }

    private static Component tab(ConfigPanelBase panel, int index) {
        // The panel's component must be a JTabbedPane.
        return ((JTabbedPane) panel.getComponent()).getComponentAt(index);
    }

    /**
     * Searches only the menu bar, by the names given in Messages.item, not popups.
     */
    private JMenuItem menu(String name) {
        JMenuBar bar = frame.getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            for (Component c : bar.getMenu(m).getMenuComponents()) {
                if (name.equals(c.getName())) {
                    return (JMenuItem) c;
                }
            }
        }
        throw new AssertionError(name);
    }

    /* Tells the field's key listeners that a key was typed, as Swing does. */
    private static void typed(Component field) {
        // Listeners are called directly and synchronously on the caller's thread, instead of
        // posting an event to the queue.
        KeyEvent event = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x');
        for (KeyListener listener : field.getKeyListeners()) {
            listener.keyTyped(event);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // Looks only at fields declared by the runtime class, not by superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /* Waits for a showing window of the type, holding a component of the given type if one is named. */
    private static <T extends Window> T waitFor(Class<T> type, Class<?> holding) throws Exception {
        // Polls 100 times at 50 ms, about five seconds, before failing.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && (holding == null || find(w, holding) != null)) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void waitGone(Window w) throws Exception {
        for (int i = 0; i < 100 && w.isShowing(); i++) {
            Thread.sleep(50);
        }
        // Lets pending events finish before the final check.
        onEdt(() -> null);
        assertFalse(w.isShowing());
    }

    /**
     * Must not be called on the event thread, where invokeAndWait throws. Exceptions are rethrown
     * here. Errors such as failed assertions escape the catch, and invokeAndWait rethrows them
     * wrapped in InvocationTargetException.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }
}
