/*
 * Handles a button press on a value edit dialog by applying a state and then closing the dialog.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyAndCloseListener implements ActionListener {
    private final ValueEditDialog dialog;
    
    ApplyAndCloseListener (ValueEditDialog dialog) {
        this.dialog = dialog;
    }
    
    public void actionPerformed (ActionEvent e) {
        // Applies the value from getInitialState first, so updateSelected runs before the dialog
        // is disposed.
        ValueEditDialog.updateSelected (this.dialog, ValueEditDialog.getInitialState (this.dialog));
        this.dialog.dispose ();
    }
}
