package com.dorrotor.janet.gennet;

/**
 * Runnable that appends text fixed at construction to the app's output when it runs.
 */
class StringActionTask implements Runnable {
    private final GenNetApp app;
    private final String text;
    
    StringActionTask (GenNetApp app, String text) {
        this.app = app;
        this.text = text;
    }
    
    public void run () {
        this.app.appendOutput (this.text);
    }
}
