package com.dorrotor.util.tools;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MessageDialogTest
{
    // The error dialog as the tools open it: simple panel, details on request, closed by OK.
    @Test(timeout = 20000)
    public void dialogSwapsToDetailsAndCloses() throws Exception
    {
        final JFrame frame = new JFrame() { };
        final ErrorInfo error = new ErrorInfo(1007, "failed", new java.io.IOException("disk"));
        // Opened on the event thread and found by polling every 50 ms until it shows; the test
        // timeout bounds the wait.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                new MessageDialog(error, frame);
            }
        });
        MessageDialog dialog = null;
        while (dialog == null || !dialog.isShowing())
        {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof MessageDialog) dialog = (MessageDialog) w;
        }
        // The dialog title is the error code as text.
        assertEquals("1007", dialog.getTitle());
        assertTrue(error.getMessageText().contains("disk"));
        // Component 0 is the panel in view: D swaps in the details, and S must bring back the very
        // same simple panel.
        final Component simple = dialog.getContentPane().getComponent(0);
        click(dialog, 'D');
        assertNotSame(simple, dialog.getContentPane().getComponent(0));
        click(dialog, 'S');
        assertSame(simple, dialog.getContentPane().getComponent(0));
        click(dialog, 'O');
        // OK disposes of the dialog, not just hides it.
        assertFalse(dialog.isDisplayable());
        frame.dispose();
    }

    private static void click(final Container root, final char mnemonic) throws Exception
    {
        // invokeAndWait, so each click and its effects finish before the next assertion.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                find(root, mnemonic).doClick();
            }
        });
    }

    private static AbstractButton find(Container c, char mnemonic)
    {
        for (Component child : c.getComponents())
        {
            // Only showing buttons count, so a button on the panel out of view is never clicked;
            // no match returns null.
            if (child.isShowing() && child instanceof AbstractButton && ((AbstractButton) child).getMnemonic() == mnemonic)
                return (AbstractButton) child;
            if (child instanceof Container)
            {
                AbstractButton b = find((Container) child, mnemonic);
                if (b != null) return b;
            }
        }
        return null;
    }
}
