/*
 * Shows or hides the frame's details panel as the list selection changes. With mode 0 and no row
 * selected (index -1) the panel is hidden; in every other case it is made visible.
 */
package com.dorrotor.janet.gennet;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionChangeListener implements ListSelectionListener {
	private final ClassSourceFrame panel;

	SelectionChangeListener(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void valueChanged(ListSelectionEvent listselectionevent) {
		if (ClassSourceFrame
				.mode == 0
				&& ClassSourceFrame.getList(panel).getSelectedIndex() == -1) {
			ClassSourceFrame.getDetailsPanel(panel).setVisible(false);
			if (ClassSourceFrame.mode == 0)
				return;
		}
		ClassSourceFrame.getDetailsPanel(panel).setVisible(true);
	}
}
