/*
 * Any item state change on a ClientSettingsPanel control sets the changed flag of the object
 * returned by ClientSettingsPanel.getOwner.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ServerItemListener implements ItemListener {
    final private ClientSettingsPanel owner;

    ServerItemListener(ClientSettingsPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        ClientSettingsPanel.getOwner(owner).setChanged(true);
    }
}
