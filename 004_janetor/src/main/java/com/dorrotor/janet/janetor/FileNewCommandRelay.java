/*
 * Forwards every action event unchanged to the owning Messages frame's fileNew method and holds no
 * state.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FileNewCommandRelay implements ActionListener
{
    private final Messages owner;

    FileNewCommandRelay(Messages frame)
    {
        owner = frame;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.fileNew(e);
    }
}
