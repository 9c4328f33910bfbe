package com.dorrotor.janet.genjava;

//=============================================================================
/**
 * Instances of this class hand a text to the app when run.
 */
class AppRunnable implements Runnable {

    //=========================================================================
	private final String path;
	private final GenJavaApp app;

	//=========================================================================
	AppRunnable(GenJavaApp main, String arg) {
		app = main;
		path = arg;
	}

	//=========================================================================
	public void run() {
        app.appendText(path);
	}
}
