/*
 * On any item state change it marks the owning panel's config editor as changed, obtained through
 * ServerPanel.getConfigEditor.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ServerComboListener implements ItemListener {
	private final ServerPanel owner;

	ServerComboListener(ServerPanel panel) {
		owner = panel;
	}

	public void itemStateChanged(ItemEvent e) {
		ServerPanel.getConfigEditor(owner).setChanged(true);
	}
}
