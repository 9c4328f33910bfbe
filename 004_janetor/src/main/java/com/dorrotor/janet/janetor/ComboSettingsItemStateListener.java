package com.dorrotor.janet.janetor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ComboSettingsItemStateListener implements ItemListener
{
    private final ComboSettingsPanel owner;

    ComboSettingsItemStateListener(ComboSettingsPanel panel)
    {
        owner = panel;
    }

    //[From ItemListener] - Invoked when an item has been selected or de-selected by the user.
    public void itemStateChanged(ItemEvent e)
    {
        ComboSettingsPanel.getConfigEditor(owner).setChanged(true);
    }
}
