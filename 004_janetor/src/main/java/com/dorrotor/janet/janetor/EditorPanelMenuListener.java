/*
 * Each action event it gets, from any source, ends in the same single step of flagging the owning
 * EditorPanel as changed.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorPanelMenuListener implements ActionListener
{
    private final EditorPanel owner;

    EditorPanelMenuListener(EditorPanel panel)
    {
        owner = panel;
    }

    //[From ActionListener] - Invoked when an action occurs.
    public void actionPerformed(ActionEvent e)
    {
        owner.setChanged(true);
    }
}
