/*
 * Empties the dialog's items collection first and then disposes the dialog, so items is already
 * empty by the time the dialog closes.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearDialogListener implements ActionListener {
	private final ClassListDialog dialog;

	ClearDialogListener(ClassListDialog classlistdialog) {
		super();
		dialog = classlistdialog;
	}

	public void actionPerformed(ActionEvent actionevent) {
		dialog.items.clear();
		dialog.dispose();
	}
}
