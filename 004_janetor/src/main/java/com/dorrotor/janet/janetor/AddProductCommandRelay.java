/*
 * Forwards every action event unchanged to the owning Messages frame's addProduct method and keeps
 * no state of its own.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddProductCommandRelay implements ActionListener
{
    private final Messages owner;

    AddProductCommandRelay(Messages frame)
    {
        owner = frame;
    }

    public void actionPerformed(ActionEvent e)
    {
        owner.addProduct(e);
    }
}
