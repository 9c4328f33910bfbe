/*
 * Applies the options checkbox state to the tree node selected last, then invalidates and repaints
 * the button panel, the tree and the center panel so the new state is drawn.
 */
package com.dorrotor.janet.gennet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectionRefreshListener implements ActionListener {
	private final ConfigTreeDialog dialog;

	SelectionRefreshListener(ConfigTreeDialog configtreedialog) {
		super();
		dialog = configtreedialog;
	}

	/**
	 * Requires a selected node that is a SelectableTreeNode; with no selection,
	 * getLastSelectedPathComponent returns null and the call throws a NullPointerException.
	 */
	public void actionPerformed(ActionEvent actionevent) {
		((SelectableTreeNode) ConfigTreeDialog.getTree(dialog)
				.getLastSelectedPathComponent()).setSelected(ConfigTreeDialog
				.getOptionsCheckBox(dialog).isSelected());
		ConfigTreeDialog.getButtonPanel(dialog).invalidate();
		ConfigTreeDialog.getButtonPanel(dialog).repaint();
		ConfigTreeDialog.getTree(dialog).invalidate();
		ConfigTreeDialog.getTree(dialog).repaint();
		ConfigTreeDialog.getCenterPanel(dialog).invalidate();
		ConfigTreeDialog.getCenterPanel(dialog).repaint();
	}
}
