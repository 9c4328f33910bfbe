/*
 * Forwards a window-closing request to handleClose on the owner that ClassSourceFrame.getOwner
 * returns for the frame, and leaves the other window events empty.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
    private final ClassSourceFrame frame;
    
    WindowCloseListener (ClassSourceFrame frame) {
        this.frame = frame;
    }
    
    public void windowClosing (WindowEvent e) {
        ClassSourceFrame.getOwner (this.frame).handleClose ();
    }
}
