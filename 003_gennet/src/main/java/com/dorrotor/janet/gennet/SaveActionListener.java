/*
 * Hands every action event to the static ClassSourceFrame.save along with the frame captured at
 * construction; nothing else is stored.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveActionListener implements ActionListener {
	private final ClassSourceFrame panel;

	SaveActionListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.save(panel, actionevent);
	}
}
