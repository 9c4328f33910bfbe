/*
 * Marks the object returned by LeaseSettingsPanel.getOwner as changed on every item state change,
 * whether the item was selected or deselected.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ConfigItemListener implements ItemListener {
    final private LeaseSettingsPanel owner;

    ConfigItemListener(LeaseSettingsPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        LeaseSettingsPanel.getOwner(owner).setChanged(true);
    }
}
