/*
 * Hands every action event to the static PropertiesListPanel.relayAdd together with the owning
 * panel and keeps no state of its own.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PropertiesAddRelay implements ActionListener {
	private final PropertiesListPanel owner;

	PropertiesAddRelay(PropertiesListPanel panel) {
		owner = panel;
	}

	public void actionPerformed(ActionEvent e) {
		PropertiesListPanel.relayAdd(owner, e);
	}
}
