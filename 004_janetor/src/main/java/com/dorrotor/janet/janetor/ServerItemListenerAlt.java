/*
 * Has the same body as ServerItemListener: every item state change on a ClientSettingsPanel
 * control marks its owner as changed.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ServerItemListenerAlt implements ItemListener {
    final private ClientSettingsPanel owner;

    ServerItemListenerAlt(ClientSettingsPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        ClientSettingsPanel.getOwner(owner).setChanged(true);
    }
}
