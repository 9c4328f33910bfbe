/*
 * Has the same body as ConfigItemListener: any item state change on a LeaseSettingsPanel control
 * sets its owner's changed flag to true.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ConfigItemListenerAlt implements ItemListener {
    final private LeaseSettingsPanel owner;

    ConfigItemListenerAlt(LeaseSettingsPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        LeaseSettingsPanel.getOwner(owner).setChanged(true);
    }
}
