/*
 * Swing action listener that passes each action event, together with the ActionHandler it was
 * built with, to the static ActionHandler.onRemove method.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionDispatchSecond implements ActionListener {
    private final ActionHandler handler;

    ActionDispatchSecond(ActionHandler actionhandler) {
        handler = actionhandler;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        ActionHandler.onRemove(handler, actionevent);
    }
}
