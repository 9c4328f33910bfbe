/*
 * Forwards every action event to the static ClassSourceFrame.add, passing along the frame captured
 * at construction; it keeps no other state.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddActionListener implements ActionListener {
	private final ClassSourceFrame panel;

	AddActionListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.add(panel, actionevent);
	}
}
