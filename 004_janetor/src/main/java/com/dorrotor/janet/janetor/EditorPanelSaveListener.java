/*
 * For every action event it only calls setChanged(true) on the owning EditorPanel and never reads
 * the event.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorPanelSaveListener implements ActionListener
{
    private final EditorPanel owner;

    EditorPanelSaveListener(EditorPanel panel)
    {
        owner = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.setChanged(true);
    }
}
