/*
 * OK-button listener that copies the name, value, label and description inputs into the dialog's
 * settings object, taking the value from the combo box's selected item, and then disposes the
 * dialog. It writes into settings directly, so settings must not be null at that point.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener {
    private final SettingsDialog dialog;

    OkActionListener(SettingsDialog settingsdialog) {
        dialog = settingsdialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        dialog.settings.name = SettingsDialog.getFirstField(dialog).getText();
        dialog.settings.value = (String) SettingsDialog.getSecondComboBox(dialog).getSelectedItem();
        dialog.settings.label = SettingsDialog.getThirdField(dialog).getText();
        dialog.settings.description = SettingsDialog.getFourthField(dialog).getText();
        dialog.dispose();
    }
}
