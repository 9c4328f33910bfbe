package com.dorrotor.util.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class closes the owner's dialog when an action occurs.
 */
class ConfirmAction implements ActionListener
{
    private final ButtonPanel owner;

    ConfirmAction(final ButtonPanel owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(final ActionEvent e)
    {
        ButtonPanel.getDialog(owner).close();
    }
}
