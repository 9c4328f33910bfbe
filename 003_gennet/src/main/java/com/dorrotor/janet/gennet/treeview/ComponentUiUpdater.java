/*
 * Runnable that calls updateUI on one stored component, so the refresh can be queued and run later
 * on the Swing event thread.
 */
package com.dorrotor.janet.gennet.treeview;

import javax.swing.JComponent;

class ComponentUiUpdater implements Runnable {
    ComponentUiUpdater(JComponent component) {
        m_component = component;
    }

    public void run() {
        m_component.updateUI();
    }

    private final JComponent m_component;
}
