/*
 * On each action event it turns a tab in the owning ServerPanel's config editor on or off through
 * setTabEnabled.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ServerSelectionListener implements ActionListener {
	private final ServerPanel owner;

	ServerSelectionListener(ServerPanel panel) {
		owner = panel;
	}

	public void actionPerformed(ActionEvent e) {
		boolean shared = ConfigPanelBase.sharedFlag;
		// This reduces to sharedFlag being false and activation mode index 0 being selected. Any
		// other index, or shared mode, disables the tab.
		if ((shared || ServerPanel.getActivationModeCombo(owner)
				.getSelectedIndex() == 0) && !shared) {
			ServerPanel.getConfigEditor(owner).setTabEnabled(true);
		} else {
			ServerPanel.getConfigEditor(owner).setTabEnabled(false);
		}
	}
}
