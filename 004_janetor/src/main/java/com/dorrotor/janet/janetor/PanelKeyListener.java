/*
 * Key listener that marks the ServerPanel's config editor as changed on every typed key, whatever
 * key it was.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PanelKeyListener extends KeyAdapter {
    private final ServerPanel panel;

    PanelKeyListener(ServerPanel serverpanel) {
        panel = serverpanel;
    }

    @Override
    public void keyTyped(KeyEvent keyevent) {
        ServerPanel.getConfigEditor(panel).setChanged(true);
    }
}
