/*
 * Hands every action event to the static PropertiesListPanel.relayRemove together with the owning
 * panel and keeps no state of its own.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PropertiesRemoveRelay implements ActionListener {
	private final PropertiesListPanel owner;

	PropertiesRemoveRelay(PropertiesListPanel panel) {
		owner = panel;
	}

	public void actionPerformed(ActionEvent e) {
		PropertiesListPanel.relayRemove(owner, e);
	}
}
