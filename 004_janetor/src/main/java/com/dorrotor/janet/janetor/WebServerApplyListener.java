/*
 * On an action event it reads the run-webserver checkbox, enables or disables the panel's fields
 * to match it, and passes the checkbox state plus the port and servlet path texts to
 * setWebServerConfig on getOwner(). It then marks the panel as changed.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WebServerApplyListener implements ActionListener
{
    private final WebServerConfigPanel owner;

    WebServerApplyListener(WebServerConfigPanel panel)
    {
        owner = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.setFieldsEnabled(WebServerConfigPanel.getRunWebserverBox(owner).isSelected());
        // The port is passed on as raw field text, and no parsing or range check happens here.
        owner.getOwner().setWebServerConfig(WebServerConfigPanel.getRunWebserverBox(owner).isSelected(), WebServerConfigPanel.getWebserverPortField(owner).getText(), WebServerConfigPanel.getServletPathField(owner).getText());
        owner.setChanged(true);
    }
}
