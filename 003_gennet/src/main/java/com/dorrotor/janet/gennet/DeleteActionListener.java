/*
 * Passes every action event on to the static ClassSourceFrame.delete with the frame captured at
 * construction, keeping no state of its own.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DeleteActionListener implements ActionListener {
	private final ClassSourceFrame panel;

	DeleteActionListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.delete(panel, actionevent);
	}
}
