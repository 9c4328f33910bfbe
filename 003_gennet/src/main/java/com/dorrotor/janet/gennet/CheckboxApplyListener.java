/*
 * Button handler that applies the dialog's checkbox state to the selection and then closes the
 * dialog.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CheckboxApplyListener implements ActionListener {
    private final ValueEditDialog dialog;
    
    CheckboxApplyListener (ValueEditDialog dialog) {
        this.dialog = dialog;
    }
    
    public void actionPerformed (ActionEvent e) {
        // Reads the checkbox when the button is pressed, so the value shown at that moment is
        // applied.
        ValueEditDialog.updateSelected (this.dialog, this.dialog.selectCheckBox.isSelected ());
        this.dialog.dispose ();
    }
}
