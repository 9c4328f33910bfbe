/*
 * Reacts to all three DocumentListener callbacks (insert, remove and attribute change) by calling
 * the static ClassListDialog.revalidate on the dialog captured at construction.
 */
package com.dorrotor.janet.gennet;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FilterTextListener implements DocumentListener {
	private final ClassListDialog dialog;

	FilterTextListener(ClassListDialog classlistdialog) {
		super();
		dialog = classlistdialog;
	}

	/**
	 * Attribute changes also trigger revalidate, even though they leave the text unchanged.
	 */
	public void changedUpdate(DocumentEvent documentevent) {
		ClassListDialog.revalidate(dialog);
	}

	public void insertUpdate(DocumentEvent documentevent) {
		ClassListDialog.revalidate(dialog);
	}

	public void removeUpdate(DocumentEvent documentevent) {
		ClassListDialog.revalidate(dialog);
	}
}
