/*
 * Closes the configuration dialog on any action by disposing it, without touching its store,
 * unlike OkActionListener, which refills the store first.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
	private final ConfigTreeDialog dialog;

	CancelActionListener(ConfigTreeDialog configtreedialog) {
		super();
		dialog = configtreedialog;
	}

	public void actionPerformed(ActionEvent actionevent) {
		dialog.dispose();
	}
}
