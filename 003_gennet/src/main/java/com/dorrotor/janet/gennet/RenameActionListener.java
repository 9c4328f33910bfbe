/*
 * Forwards every action event to the static ClassSourceFrame.rename with the frame captured at
 * construction, and holds no state of its own.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RenameActionListener implements ActionListener {
	private final ClassSourceFrame panel;

	RenameActionListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.rename(panel, actionevent);
	}
}
