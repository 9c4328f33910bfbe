/*
 * Shows an ErrorInfo in a modal dialog that toggles between a LabelPanel and a DetailsPanel,
 * starting with the LabelPanel. swapPanel, which CancelAction calls, replaces the displayed panel
 * and repacks; close, which ConfirmAction calls, disposes the dialog. The constructor blocks in
 * setVisible until the dialog closes, and may then flip the shared ErrorInfo.debugFlag.
 */
package com.dorrotor.util.tools;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;

import com.dorrotor.util.settingsserialization.SerializationOptions;

/**
 * This class contains a dialog box, which can be swapped between the simple and detail panel for
 * an error message.
 */
public class MessageDialog extends JDialog
{
    public Icon icon = null;

    private ErrorInfo settings = null;
    /**
     * True while confirmPanel is displayed and false while optionsPanel is.
     */
    private boolean showingOptions = false;
    private Container contentPane = null;
    private LabelPanel optionsPanel = null;
    private DetailsPanel confirmPanel = null;
    private Frame parentFrame = null;

    public MessageDialog(final ErrorInfo settings, final Frame parentFrame)
    {
        super (parentFrame, true);
        // The flag is captured before showing, so the later flip is relative to this starting
        // value.
        final boolean debugState = ErrorInfo.debugFlag;
        this.settings = settings;
        this.parentFrame = parentFrame;

        // parentFrame must be non-null, since getClass is called on it; the icon resource is
        // resolved relative to the frame's class.
        icon = new ImageIcon(parentFrame.getClass().getResource(unscrambleTitle("")));

        // Both panels are built once and reused on every swap.
        optionsPanel = new LabelPanel(this,this.settings, this);
        confirmPanel = new DetailsPanel(this,this.settings, this);
        contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        contentPane.add(optionsPanel,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                   GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Closing the window from its frame disposes the dialog through DialogCloseListener.
        addWindowListener(new DialogCloseListener(this));
        setTitle(unscrambleTitle("") + settings.getCode());
        pack();
        setLocationRelativeTo(this.parentFrame);
        // Because the dialog is modal, setVisible(true) blocks until it is hidden or disposed, so
        // the lines below run only after the user closes it.
        setVisible(true);
        requestFocus();

        // When debugToggle is nonzero, debugFlag becomes the opposite of its value from before the
        // dialog was shown; this changes how ErrorInfo chooses its message text afterwards.
        if (SerializationOptions.debugToggle != 0)
            ErrorInfo.debugFlag = !debugState;
    }

    public void close()
    {
        this.dispose();
    }

    public void swapPanel()
    {
        // Removing everything first keeps exactly one panel in the content pane; pack then resizes
        // the dialog to fit that panel.
        contentPane.removeAll();
        if (showingOptions == true)
        {
            contentPane.add(optionsPanel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                       GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            showingOptions = false;
            pack();
            this.requestFocus();
            return;
        }
        contentPane.add(confirmPanel,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                   GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        showingOptions = true;

        pack();
        this.requestFocus();
    }
    // Decodes an encoded string constant
    private static String unscrambleTitle(final String string)
    {
        // The same five-key XOR scheme again, with its own keys.
        final char chars[] = string.toCharArray();
        final int cl = chars.length;
        int i = 0;
        while (i < cl)
        {
            char c = chars[i];
            switch (i % 5)
            {
                case 0: c ^= 18; break;
              
                case 1: c ^= '~'; break;
              
                case 2: c ^= 29; break;
              
                case 3: c ^= 10; break;
              
                default: c ^= ';'; break;
            }
            chars[i] = c;
            i++;
        }
        return new String(chars);
    }
}
