/*
 * Forwards every action event unchanged to the owning Messages frame's fileExit method and keeps
 * no state of its own.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileExitCommandRelay implements ActionListener
{
    private final Messages owner;

    FileExitCommandRelay(Messages frame)
    {
        owner = frame;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.fileExit(e);
    }
}
