/*
 * Handles an OK action on a SearchDialog by copying the combo box's selected item and the replace
 * field's text into the dialog's fields, then disposing the dialog.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChoiceOkListener implements ActionListener {
    final private SearchDialog owner;

    ChoiceOkListener(SearchDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.selectedText = (String) (SearchDialog.getComboBox(owner).getSelectedItem());
        owner.replaceText = SearchDialog.getReplaceField(owner).getText();
        owner.dispose();
    }
}
