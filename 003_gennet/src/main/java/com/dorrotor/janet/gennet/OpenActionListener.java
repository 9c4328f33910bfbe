/*
 * Forwards every action event to the static ClassSourceFrame.open with the frame captured at
 * construction, and holds no other state.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenActionListener implements ActionListener {
	private final ClassSourceFrame panel;

	OpenActionListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.open(panel, actionevent);
	}
}
