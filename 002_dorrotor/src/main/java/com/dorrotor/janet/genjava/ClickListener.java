/*
 * Forwards every action event to the app that ReaderThread.getApp returns for the stored
 * ReaderThread, by calling handleAction on it; the event object itself is never read.
 */
package com.dorrotor.janet.genjava;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//=============================================================================
/**
 * This class forwards action events to the app.
 *
 */
class ClickListener implements ActionListener {
    //=========================================================================
	private final ReaderThread window;

    //=========================================================================
	ClickListener(ReaderThread context) {
		window = context;
	}

	//=========================================================================
	public void actionPerformed(ActionEvent args) {
		// The app is looked up again on each event instead of being stored when the listener is
		// built.
		ReaderThread.getApp(window).handleAction();
	    }
}
