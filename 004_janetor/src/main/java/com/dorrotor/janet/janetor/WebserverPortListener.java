package com.dorrotor.janet.janetor;

/**
 * Pushes the web server settings to the server entries on each edit of the port.
 */
class WebserverPortListener extends ServletPathListener
{
    WebserverPortListener(WebServerConfigPanel panel)
    {
        // Adds nothing: behaves exactly as ServletPathListener.
        super(panel);
    }
}
