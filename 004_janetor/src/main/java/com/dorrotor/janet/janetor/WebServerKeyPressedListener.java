/*
 * Marks the owning WebServerConfigPanel as changed on every key press, including keys that do not
 * alter any text.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class WebServerKeyPressedListener extends KeyAdapter
{
    private final WebServerConfigPanel owner;

    WebServerKeyPressedListener(WebServerConfigPanel panel)
    {
        owner = panel;
    }

    public void keyPressed(KeyEvent e)
    {
        owner.setChanged(true);
    }
}
