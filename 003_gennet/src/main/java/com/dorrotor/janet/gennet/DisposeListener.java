/*
 * Closes the class list dialog on any action event, without reading or applying anything from it.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisposeListener implements ActionListener {
    private final ClassListDialog dialog;
    
    DisposeListener (ClassListDialog dialog) {
        this.dialog = dialog;
    }
    
    public void actionPerformed (ActionEvent e) {
        this.dialog.dispose ();
    }
}
