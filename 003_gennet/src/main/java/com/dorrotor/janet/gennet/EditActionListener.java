/*
 * Hands every action event to the static ClassSourceFrame.edit together with the frame captured at
 * construction; it stores nothing else.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditActionListener implements ActionListener {
	private final ClassSourceFrame panel;

	EditActionListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.edit(panel, actionevent);
	}
}
