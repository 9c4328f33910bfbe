/*
 * Hands every action event to the static ClassSourceFrame.moveUp along with the frame captured at
 * construction; no other state is kept.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveUpActionListener implements ActionListener {
	private final ClassSourceFrame panel;

	MoveUpActionListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.moveUp(panel, actionevent);
	}
}
