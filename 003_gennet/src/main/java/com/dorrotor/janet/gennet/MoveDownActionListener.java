/*
 * Hands every action event to the static ClassSourceFrame.moveDown along with the frame captured
 * at construction; no other state is kept.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveDownActionListener implements ActionListener {
	private final ClassSourceFrame panel;

	MoveDownActionListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.moveDown(panel, actionevent);
	}
}
