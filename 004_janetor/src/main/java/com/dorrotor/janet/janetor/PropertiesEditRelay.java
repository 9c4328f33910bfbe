/*
 * Hands every action event to the static PropertiesListPanel.relayEdit together with the owning
 * panel and keeps no state of its own.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PropertiesEditRelay implements ActionListener {
	private final PropertiesListPanel owner;

	PropertiesEditRelay(PropertiesListPanel panel) {
		owner = panel;
	}

	public void actionPerformed(ActionEvent e) {
		PropertiesListPanel.relayEdit(owner, e);
	}
}
