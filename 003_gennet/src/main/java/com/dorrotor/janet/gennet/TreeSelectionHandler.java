package com.dorrotor.janet.gennet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Shows the selection state of the chosen tree node in the options panel of a ConfigTreeDialog.
 */
class TreeSelectionHandler implements TreeSelectionListener {
    private final ConfigTreeDialog dialog;

    TreeSelectionHandler(ConfigTreeDialog dialog) {
        this.dialog = dialog;
    }

    public void valueChanged(TreeSelectionEvent e) {
        SelectableTreeNode node = (SelectableTreeNode) ConfigTreeDialog.getTree(dialog).getLastSelectedPathComponent();
        // The selection can be cleared, which gives null; the panel then keeps showing the last
        // node.
        if (node == null) {
            return;
        }
        // Only state 1 ticks the box; every other state shows it unticked.
        ConfigTreeDialog.getOptionsCheckBox(dialog).setSelected(node.getSelectionState() == 1);
        ConfigTreeDialog.getOptionsBorder(dialog).setTitle(node.toString());
        ConfigTreeDialog.getOptionsPanel(dialog).repaint();
    }
}
