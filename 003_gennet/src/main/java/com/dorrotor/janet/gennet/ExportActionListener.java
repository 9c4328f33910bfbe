/*
 * Forwards every action event to the static ClassSourceFrame.export with the frame captured at
 * construction, holding no other state of its own.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportActionListener implements ActionListener {
	private final ClassSourceFrame panel;

	ExportActionListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.export(panel, actionevent);
	}
}
