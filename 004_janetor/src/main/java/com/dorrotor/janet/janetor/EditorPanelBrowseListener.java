/*
 * Every action event it receives only calls setChanged(true) on the owning EditorPanel, and the
 * event is ignored.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorPanelBrowseListener implements ActionListener
{
    private final EditorPanel owner;

    EditorPanelBrowseListener(EditorPanel panel)
    {
        owner = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.setChanged(true);
    }
}
