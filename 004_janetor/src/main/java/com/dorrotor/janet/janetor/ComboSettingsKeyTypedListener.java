package com.dorrotor.janet.janetor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ComboSettingsKeyTypedListener extends KeyAdapter
{
    private final ComboSettingsPanel owner;

    ComboSettingsKeyTypedListener(ComboSettingsPanel panel)
    {
        owner = panel;
    }

    //[From KeyAdapter] - Invoked when a key has been typed.
    //See the class description for KeyEvent for a definition of a key typed event.
    public void keyTyped(KeyEvent e)
    {
        ComboSettingsPanel.getConfigEditor(owner).setChanged(true);
    }
}
