package com.dorrotor.janet.gennet;

import com.dorrotor.janet.configuration.JanetConfig;
import com.dorrotor.janet.control.Janet;
import com.dorrotor.util.tools.ErrorInfo;
import com.dorrotor.util.tools.MessageDialog;
import com.dorrotor.util.tools.OptionParser;

import java.io.File;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import com.dorrotor.janet.gennet.treeview.DialogSupport;

/**
 * GenNet: picks Java classes from a class path, works out the types they reference, writes an XML
 * class description and hands it to the .NET assembly writer service.
 *
 * Start: GenNetApp [-classpath path] [-out xmlFile] [-build] [projectFile]. With -build the project
 * is validated and built without a window, and the exit code tells whether the build succeeded.
 */
public class GenNetApp {
    public static ResourceBundle resources = ResourceBundle.getBundle("com.dorrotor.janet.gennet.GenNet");

    /** The project; the build settings and display options live in the same holder. */
    ConfigHolder project;
    ConfigHolder buildSettings;
    ConfigHolder displayOptions;
    /** Where the build copies the XML description; null for none. */
    String outputFile;
    ClassSourceFrame frame;

    /**
     * The three settings fields are kept as one holder only through setProject, so assign the
     * project there and never directly.
     */
    GenNetApp(ConfigHolder project) {
        setProject(project);
    }

    /**
     * All three fields are reassigned together; anything reading buildSettings or displayOptions
     * sees a new project only because of this.
     */
    void setProject(ConfigHolder project) {
        this.project = project;
        this.buildSettings = project;
        this.displayOptions = project;
    }

    public static String getVersion() {
        return Janet.getVersion();
    }

    public static void main(String[] args) throws Exception {
        OptionParser options = new OptionParser(args);
        options.setFlagPrefix("-");
        options.setDelimiters(" =");
        // Without -classpath the path is "", which split turns into an empty array.
        String classPath = options.consumeValue("classpath", "cp", "");
        // Without -out this stays null and the build copies no XML description.
        String outputFile = options.consumeValue("out", "o", null);
        boolean batch = options.consumeFlag("build", "b");
        String[] files = options.getUnused();

        GenNetApp app = new GenNetApp(new ConfigHolder());
        app.outputFile = outputFile;
        // Only the first leftover argument is read as a project file; any further ones are
        // ignored.
        if (files.length > 0) {
            app.project.loadFromFile(files[0]);
        }
        // The frame is still null here, so only the holder's class path is set and nothing is
        // refreshed.
        app.setClassPath(split(classPath));

        // the client runtime, configured in code as the plug-in reader does
        new JanetConfig();
        Janet.initWithoutConfigurationFile(app);

        // In batch mode the process exits before a window exists, so every message goes to
        // standard output or standard error.
        if (batch) {
            System.exit(app.build() ? 0 : 1);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                app.showFrame();
            }
        });
    }

    /**
     * Empty entries are skipped and directories get a trailing separator. On Unix, "lib::a.jar"
     * with lib a directory gives ["lib/", "a.jar"].
     */
    static String[] split(String classPath) {
        StringTokenizer tokens = new StringTokenizer(classPath, File.pathSeparator);
        String[] paths = new String[tokens.countTokens()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = tokens.nextToken();
            if (new File(paths[i]).isDirectory() && !paths[i].endsWith(File.separator)) {
                paths[i] += File.separator;
            }
        }
        return paths;
    }

    void setClassPath(String[] paths) {
        ClassLoaderHolder.setClassPath(paths);
        // Before the window is shown, and always in batch mode, only the holder changes.
        if (frame != null) {
            frame.refresh();
        }
    }

    void showFrame() {
        frame = new ClassSourceFrame(this);
        frame.addWindowListener(new WindowCloseListener(frame));
        DialogSupport.mainFrame = frame;
        frame.pack();
        DialogSupport.centerOnScreen(frame);
        frame.setVisible(true);
    }

    /** The batch build: validates the settings, then runs the build on this thread's behalf. */
    boolean build() throws InterruptedException {
        try {
            SettingsValidator.validateSettings(project);
        } catch (ErrorInfo e) {
            reportMessage(e);
            return false;
        }
        AssemblyBuildThread thread = new AssemblyBuildThread(this, false, true);
        thread.start();
        // The join makes the batch build synchronous, so succeeded is read only after the thread
        // has ended.
        thread.join();
        return thread.succeeded;
    }

    /**
     * The label is updated on the event thread; without a window the status is dropped.
     */
    public void setStatus(String text) {
        if (frame != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    frame.statusLabel.setText(text);
                }
            });
        }
    }

    public void showMessage(String text) {
        StringActionTask task = new StringActionTask(this, text);
        // Without a window the task runs on the caller's thread, which in batch mode is the build
        // thread.
        if (frame == null) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    public void appendOutput(String text) {
        if (frame == null) {
            System.out.println(text);
        } else {
            frame.outputArea.append(text + "\n");
        }
    }

    public void reportMessage(ErrorInfo info) {
        if (frame == null) {
            // Batch form is "code message text"; callers match on the leading code, such as "1006
            // ".
            System.err.println(info.getCode() + " " + info.getMessage() + " " + info.getMessageText());
        } else {
            new MessageDialog(info, frame);
        }
    }

    /** Ends the build's output with the name of the proxy it built. */
    public void onBuildFinished() {
        showMessage(buildSettings.getProxyName());
    }

    /** After a build started from the window: shows the project again. */
    public void refresh() {
        if (frame != null) {
            frame.refresh();
        }
    }

    /** A tick of the build's progress timer. */
    public void handleCommand() {
        if (frame != null) {
            frame.statusLabel.setText(frame.statusLabel.getText() + ".");
        }
    }

    /**
     * Needs the window to exist. The client runtime is shut down before the process exits.
     */
    public void handleClose() {
        frame.dispose();
        Janet.shutdown();
        System.exit(0);
    }
}
