package com.dorrotor.util.tools;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class waits for the message dialog to close and disposes of the dialog when that occurs.
 */
class DialogCloseListener extends WindowAdapter
{
    private final MessageDialog dialog;

    DialogCloseListener(final MessageDialog dialog)
    {
        this.dialog = dialog;
    }

    public void windowClosing(final WindowEvent event)
    {
        dialog.dispose();
    }
}
