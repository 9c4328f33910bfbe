/*
 * Whatever action event arrives, it only marks the owning EditorPanel as changed through
 * setChanged(true) and never reads the event.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorPanelApplyListener implements ActionListener
{
    private final EditorPanel owner;

    EditorPanelApplyListener(EditorPanel panel)
    {
        owner = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.setChanged(true);
    }
}
