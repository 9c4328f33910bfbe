/*
 * Passes every action event on to the static ClassSourceFrame.paste together with the frame
 * captured at construction; nothing else is kept.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasteActionListener implements ActionListener {
	private final ClassSourceFrame panel;

	PasteActionListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.paste(panel, actionevent);
	}
}
