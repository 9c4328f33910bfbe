package com.dorrotor.janet.gennet;

/**
 * Runnable that calls refresh on the app obtained from the given build thread each time it runs.
 */
class RefreshTask implements Runnable {
    private final AssemblyBuildThread buildThread;
    
    RefreshTask (AssemblyBuildThread buildThread) {
        this.buildThread = buildThread;
    }
    
    public void run () {
        AssemblyBuildThread.getApp (this.buildThread).refresh ();
    }
}
