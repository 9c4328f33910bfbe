/*
 * Hands every action event to the static ClassSourceFrame.refresh along with the frame captured at
 * construction, storing no other state.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener {
	private final ClassSourceFrame panel;

	RefreshActionListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.refresh(panel, actionevent);
	}
}
