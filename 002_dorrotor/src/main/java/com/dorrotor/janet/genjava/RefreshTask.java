/*
 * A Runnable that, when run, asks the app reached through the given ReaderThread to refresh. It
 * holds no state besides that thread.
 */
package com.dorrotor.janet.genjava;

/**
 * Instances of this class tell the app to refresh.
 */
class RefreshTask implements Runnable {

    //=========================================================================
	private final ReaderThread window;

    //=========================================================================
	RefreshTask(ReaderThread context) {
		window = context;
	}

	//=========================================================================
	public void run() {
        // The app is fetched at run time, not when the task is built.
        ReaderThread.getApp(window).refresh();
	}
}
