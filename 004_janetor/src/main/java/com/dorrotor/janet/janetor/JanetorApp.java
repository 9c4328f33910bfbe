/*
 * Starts the desktop application. main sets the system look and feel and then builds JanetorApp.
 * The constructor creates the Messages frame, lays it out, centres it on the screen and shows it.
 */
package com.dorrotor.janet.janetor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ResourceBundle;

import javax.swing.UIManager;

import com.dorrotor.janet.control.Janet;

public class JanetorApp
{
    /**
     * The bundle is loaded when the class is initialised, so a missing bundle fails at startup
     * with MissingResourceException.
     */
    public static ResourceBundle resources = ResourceBundle.getBundle("com.dorrotor.janet.janetor.JanetorResources");

    boolean packAfterLoad = false;

    public JanetorApp(String[] args)
    {
        boolean shared = ConfigPanelBase.sharedFlag;

        Messages frame = new Messages(args);

        //Validate frames that have preset sizes
        //Pack frames that have useful preferred size info, e.g. from their layout
        if (packAfterLoad && !shared)
        {
            frame.pack();
        }
        else
        {
            frame.validate();
        }

        //Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = frame.getSize();

        if (!shared && frameSize.height > screenSize.height)
        {
            frameSize.height = screenSize.height;
        }
        // Clamping changes only the size used for the position, so a frame larger than the screen
        // is placed at the left or top edge rather than at a negative offset.
        if (shared ? frameSize.height > screenSize.height : frameSize.width > screenSize.width)
        {
            frameSize.width = screenSize.width;
        }
        // For a 1920x1080 screen and an 800x600 frame, the location is ((1920-800)/2,
        // (1080-600)/2) = (560, 240).
        frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
        frame.setVisible(true);
    }

    public static String getVersion()
    {
        return Janet.getVersion();
    }

    //Main method
    public static void main(String[] args)
    {
        try
        {
            // If the system look and feel cannot be set, the stack trace is printed and startup
            // continues with the default look.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            ((Throwable) (e)).printStackTrace();
        }
        new JanetorApp(args);
    }
}
