/*
 * On an action event, compares the ClientAuthPanel password and confirmation fields and calls
 * showTrialMessage on the panel's dialog only when they differ.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasswordMatchListener implements ActionListener {
    final private ClientAuthPanel owner;

    PasswordMatchListener(ClientAuthPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        String password = new String(ClientAuthPanel.getPasswordField(owner).getPassword());
        String confirm = new String(ClientAuthPanel.getConfirmPasswordField(owner).getPassword());

        // The comparison is exact and case-sensitive, and two empty fields count as a match.
        if (!password.equals(confirm)) {
            ClientAuthPanel.getDialog(owner).showTrialMessage();
        }
    }
}
