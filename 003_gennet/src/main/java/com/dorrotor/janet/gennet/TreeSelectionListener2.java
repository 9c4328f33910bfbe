/*
 * Calls updateSelection on the frame on every list selection change, including intermediate
 * adjusting events, because getValueIsAdjusting is never checked.
 */
package com.dorrotor.janet.gennet;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TreeSelectionListener2 implements ListSelectionListener {
	private final ClassSourceFrame panel;

	TreeSelectionListener2(ClassSourceFrame classsourceframe) {
		super();
		panel = classsourceframe;
	}

	public void valueChanged(ListSelectionEvent listselectionevent) {
		panel.updateSelection();
	}
}
