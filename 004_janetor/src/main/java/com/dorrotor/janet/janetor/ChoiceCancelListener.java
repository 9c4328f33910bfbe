/*
 * Handles a cancel action on a SearchDialog by clearing its selected and replacement text to null,
 * then disposing the dialog.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChoiceCancelListener implements ActionListener {
    final private SearchDialog owner;

    ChoiceCancelListener(SearchDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.selectedText = null;
        owner.replaceText = null;
        owner.dispose();
    }
}
