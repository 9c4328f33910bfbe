package com.dorrotor.util.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class swaps the panel of the owner's dialog when an action occurs.
 */
class CancelAction implements ActionListener
{
    private final ButtonPanel owner;

    CancelAction(final ButtonPanel owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(final ActionEvent e)
    {
        ButtonPanel.getDialog(owner).swapPanel();
    }
}
