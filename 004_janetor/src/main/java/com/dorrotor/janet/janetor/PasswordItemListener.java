/*
 * Any item state change on a ClientAuthPanel control marks the panel's dialog, obtained from
 * ClientAuthPanel.getDialog, as changed.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class PasswordItemListener implements ItemListener {
    final private ClientAuthPanel owner;

    PasswordItemListener(ClientAuthPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        ClientAuthPanel.getDialog(owner).setChanged(true);
    }
}
