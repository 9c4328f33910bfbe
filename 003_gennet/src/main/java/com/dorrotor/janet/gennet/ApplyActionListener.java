/*
 * Forwards every action event to the static ClassSourceFrame.apply together with the frame
 * captured at construction, and holds no state of its own.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyActionListener implements ActionListener {
	private final ClassSourceFrame panel;

	ApplyActionListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.apply(panel, actionevent);
	}
}
