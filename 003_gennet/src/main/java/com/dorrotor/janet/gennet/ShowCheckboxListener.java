/*
 * Copies the showCheckBox selection into the viewer's displayOptions through setShowEnabled
 * whenever the checkbox fires an action, keeping the two in step.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowCheckboxListener implements ActionListener {
	private final ClassSourceFrame panel;

	ShowCheckboxListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void actionPerformed(ActionEvent actionevent) {
		ClassSourceFrame.getViewer(panel).displayOptions.setShowEnabled(panel.showCheckBox.isSelected());
	}
}
