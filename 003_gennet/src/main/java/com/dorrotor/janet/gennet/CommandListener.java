/*
 * Routes an action event to handleCommand on the app that the build thread's static getApp
 * accessor returns.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CommandListener implements ActionListener {
    private final AssemblyBuildThread buildThread;
    
    CommandListener (AssemblyBuildThread buildThread) {
        this.buildThread = buildThread;
    }
    
    public void actionPerformed (ActionEvent e) {
        AssemblyBuildThread.getApp (this.buildThread).handleCommand ();
    }
}
