/*
 * On each action event it calls ServerPanel.refreshEnabledState for the owning panel and does not
 * read the event.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ServerActionListener implements ActionListener {
	private final ServerPanel owner;

	ServerActionListener(ServerPanel panel) {
		owner = panel;
	}

	public void actionPerformed(ActionEvent e) {
		ServerPanel.refreshEnabledState(owner);
	}
}
