package com.dorrotor.janet.genjava;

import com.dorrotor.janet.control.Janet;
import com.dorrotor.util.tools.ErrorInfo;
import com.dorrotor.util.tools.MessageDialog;
import com.dorrotor.util.tools.OptionParser;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * The GenJava application: holds the settings, drives the three pages of the
 * frame and runs the ReaderThread that writes the Java proxies.
 */
public class GenJavaApp
{
    /** Control flags, read by the frame and the reader. */
    public static boolean modeFlag;
    public static boolean disabled;
    public static boolean flowFlag;

    /** Stringtable */
    public static ResourceBundle messages;
    public static ResourceBundle resources;

    /** The settings file, in the working folder. */
    static final String SETTINGS_FILE = "genjava.xml";

    /**
     * messages and resources are one bundle; if it is missing, loading this class fails.
     */
    static
    {
        messages = ResourceBundle.getBundle("com.dorrotor.janet.genjava.GenJava");
        resources = messages;
    }

    GenJavaSettings settings = new GenJavaSettings();
    GenJavaFrame frame = null;
    private int currentPage = 1;
    private boolean active = false;

    public static String getVersionText()
    {
        return Janet.getVersion();
    }

    public static void main(String[] args)
    {
        final GenJavaApp app = new GenJavaApp();
        try
        {
            // With no settings file the defaults stay; a load that throws is printed and start-up
            // goes on.
            if (new File(SETTINGS_FILE).exists())
            {
                app.settings.loadFromFile(SETTINGS_FILE);
            }
        }
        catch (Exception e)
        {
            System.err.println(e);
        }

        // location, name or model file, output directory: a run without the window
        String[] params = new OptionParser(args).getUnused();
        // Exactly three free arguments run the reader on this thread with no frame, then exit with
        // 0 on success and 1 otherwise; any other count opens the window.
        if (params.length == 3)
        {
            app.settings.setLocation(params[0]);
            app.settings.setOutput(params[1]);
            app.settings.setExtra(params[2]);
            ReaderThread reader = new ReaderThread(app, true, true);
            reader.run();
            System.exit(reader.succeeded ? 0 : 1);
        }
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                app.frame = new GenJavaFrame(app);
                app.frame.showWindow();
            }
        });
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    public boolean isActive()
    {
        return active;
    }

    /** Next: page 1 takes the host, page 2 the name and directory and starts the run; page 3 closes. */
    public void performPrimaryAction()
    {
        // The selection is stored as text; the file controls are enabled only for the first list
        // entry.
        if (currentPage == 1)
        {
            settings.setLocation(String.valueOf(frame.clientList.getSelectedValue()));
            frame.setFileControlsEnabled(frame.clientList.getSelectedIndex() == 0);
        }
        else if (currentPage == 2)
        {
            settings.setOutput(frame.fileField.getText());
            settings.setExtra(frame.dirField.getText());
            // A refused setting shows the error and stays on page 2 without starting the reader.
            try
            {
                GenJavaValidator.validateSettings(settings);
            }
            catch (ErrorInfo e)
            {
                showError(e);
                return;
            }
            // Output is cleared and active is set before the thread starts, so its first text and
            // its updateState call come after both.
            frame.outputArea.setText("");
            active = true;
            new ReaderThread(this, true, false).start();
        }
        else
        {
            quit();
            return;
        }
        currentPage++;
        frame.showNextCard();
        frame.updateButtons();
    }

    /** Back. */
    public void performSecondaryAction()
    {
        currentPage--;
        frame.showPreviousCard();
        frame.updateButtons();
    }

    /** Cancel. */
    public void performTertiaryAction()
    {
        quit();
    }

    public void quit()
    {
        try
        {
            // Settings are saved on every quit, Cancel included; a failed save is printed and the
            // window still closes.
            settings.saveToFile(SETTINGS_FILE);
        }
        catch (Exception e)
        {
            System.err.println(e);
        }
        if (frame != null)
        {
            frame.dispose();
        }
    }

    public void setStatus(String text)
    {
        showMessage(text);
    }

    public void showMessage(String text)
    {
        // With no frame (the command-line run) text goes to standard output; otherwise it is
        // queued to the Swing event thread.
        if (frame == null)
        {
            System.out.println(text);
            return;
        }
        SwingUtilities.invokeLater(new AppRunnable(this, text + "\n"));
    }

    public void appendText(String text)
    {
        if (frame == null)
        {
            System.out.print(text);
            return;
        }
        frame.outputArea.append(text);
    }

    public void showError(ErrorInfo e)
    {
        if (frame == null)
        {
            System.err.println(e.getCode() + " " + e.getMessage() + " " + e.getMessageText());
            return;
        }
        new MessageDialog(e, frame);
    }

    /** Timer tick while the reader runs. */
    public void handleAction()
    {
        appendText(".");
    }

    /**
     * Called when a reader run ends: clears active, then updates the buttons on the event thread.
     */
    public void updateState()
    {
        active = false;
        if (frame != null)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    frame.updateButtons();
                }
            });
        }
    }

    public void refresh()
    {
        if (frame != null)
        {
            frame.updateButtons();
            frame.repaint();
        }
    }
}
