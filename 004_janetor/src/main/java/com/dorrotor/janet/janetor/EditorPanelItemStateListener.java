package com.dorrotor.janet.janetor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class EditorPanelItemStateListener implements ItemListener
{
    private final EditorPanel owner;

    EditorPanelItemStateListener(EditorPanel panel)
    {
        owner = panel;
    }

    //[From ItemListener] - Invoked when an item has been selected or de-selected by the user.
    public void itemStateChanged(ItemEvent e)
    {
        owner.setChanged(true);
    }
}
