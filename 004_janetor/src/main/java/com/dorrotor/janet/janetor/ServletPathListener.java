package com.dorrotor.janet.janetor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Pushes the web server settings to the server entries on each edit.
 */
class ServletPathListener implements DocumentListener
{
    private final WebServerConfigPanel owner;

    ServletPathListener(WebServerConfigPanel panel)
    {
        owner = panel;
    }

    public void insertUpdate(DocumentEvent e)
    {
        // Insert and remove are handled as changes, so any edit pushes the settings.
        changedUpdate(e);
    }

    public void removeUpdate(DocumentEvent e)
    {
        changedUpdate(e);
    }

    public void changedUpdate(DocumentEvent e)
    {
        // All three values are reread from the owner's fields, so one listener serves any of them.
        owner.getOwner().setWebServerConfig(WebServerConfigPanel.getRunWebserverBox(owner).isSelected(), WebServerConfigPanel.getWebserverPortField(owner).getText(), WebServerConfigPanel.getServletPathField(owner).getText());
    }
}
