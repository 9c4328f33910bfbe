/*
 * On confirmation, rebuilds the dialog's store: it clears it, then adds each TypeSetting from the
 * dialog's node set in that set's iteration order, and finally disposes the dialog.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

class OkActionListener implements ActionListener {
	private final ConfigTreeDialog dialog;

	OkActionListener(ConfigTreeDialog configtreedialog) {
		super();
		dialog = configtreedialog;
	}

	public void actionPerformed(ActionEvent actionevent) {
		int mode = ClassSourceFrame.mode;
		Object notfound = null;
		Object current = null;
		ConfigTreeDialog.getStore(dialog).clear();
		for (TypeSetting node : (Set<TypeSetting>) ConfigTreeDialog.getNodes(dialog)) {
			ConfigTreeDialog.getStore(dialog).addSetting(node);
			// With mode nonzero, the handler returns right after adding the first setting, so the
			// dialog stays open.
			if (mode != 0)
				return;
			if (mode != 0)
				break;
		}
		dialog.dispose();
	}
}
