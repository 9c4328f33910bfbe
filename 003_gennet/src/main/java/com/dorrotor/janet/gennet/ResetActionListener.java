/*
 * Passes every action event on to the static ClassSourceFrame.reset with the frame captured at
 * construction, holding no other state.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetActionListener implements ActionListener {
	private final ClassSourceFrame panel;

	ResetActionListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.reset(panel, actionevent);
	}
}
