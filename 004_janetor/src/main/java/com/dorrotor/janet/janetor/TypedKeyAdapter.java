package com.dorrotor.janet.janetor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** 
 * Key listener that marks the server panel's configuration as changed
 * 
 */
class TypedKeyAdapter
    extends KeyAdapter {

    // reference to the server panel
    private final ServerPanel target;

    /**
     * Constructor
     * @param target the server panel to notify
     */
    TypedKeyAdapter(final ServerPanel target) {
        this.target = target;
    }

    /**
     * @see java.awt.event.KeyAdapter#keyTyped(java.awt.event.KeyEvent)
     */
    public void keyTyped(KeyEvent event) {
        ServerPanel.getConfigEditor(target).setChanged(true);
    }

}
