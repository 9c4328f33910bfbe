/*
 * Hands every action event to the static ClassSourceFrame.copy along with the frame captured at
 * construction; nothing else is stored here.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CopyActionListener implements ActionListener {
	private final ClassSourceFrame panel;

	CopyActionListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.copy(panel, actionevent);
	}
}
