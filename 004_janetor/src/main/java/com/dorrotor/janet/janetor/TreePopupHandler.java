/*
 * Mouse listener for a JTree. On a popup trigger it selects the row nearest the pointer and shows
 * the popup menu from the ConfigPanelBase held as that node's user object.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

//
// TreePopupHandler class.
//
public class TreePopupHandler extends MouseAdapter {
	private JTree tree = null;

	//
	// TreePopupHandler constructor. 
	//
	public TreePopupHandler (JTree _tree) {
		super();
		tree = _tree;
	}

	//
	// mousePressed handler. 
	//
	public void mousePressed (MouseEvent e) {
		// Checked on both press and release because platforms differ in which of the two reports
		// isPopupTrigger.
		showPopupMenu (e);
	}

	//
	// mouseReleased handler. 
	//
	public void mouseReleased (MouseEvent e) {
		showPopupMenu (e);
	}

	//
	// showPopupMenu method. 
	//
	private void showPopupMenu (MouseEvent e) {
		boolean flag = ConfigPanelBase.sharedFlag;
		if (e.isPopupTrigger ()) {
			TreePath tp = tree.getClosestPathForLocation (e.getX (), e.getY ());
			// Selecting first makes the popup act on the node under the pointer rather than on the
			// previous selection.
			tree.setSelectionPath (tp);

			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp.getLastPathComponent ();

			ConfigPanelBase panel = null;
			if (!flag) {
				if (node != null) {
					try {
						// Nodes whose user object is not a ConfigPanelBase leave panel null, so
						// the method returns without showing a menu.
						panel = (ConfigPanelBase)node.getUserObject ();
					} catch (ClassCastException cce) {
						panel = null;
					}
				}
			}
			JPopupMenu popup = null;
			if (!flag) {
				if (panel != null) {
					popup = panel.getPopupMenu ();
				}
			} else {
				popup = panel.getPopupMenu ();
			}
			if (!flag) {
				if (popup == null) {
					return;
				}
			}
			popup.show (e.getComponent (), e.getX (), e.getY ());
		}
	}
}
