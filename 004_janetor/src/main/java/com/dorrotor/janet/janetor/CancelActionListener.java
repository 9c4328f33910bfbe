/*
 * Cancel-button listener that sets the dialog's settings field to null before disposing it, so the
 * dialog ends with no settings object, whereas OkActionListener fills that object in.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener {
    private final SettingsDialog dialog;

    CancelActionListener(SettingsDialog settingsdialog) {
        dialog = settingsdialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        dialog.settings = null;
        dialog.dispose();
    }
}
