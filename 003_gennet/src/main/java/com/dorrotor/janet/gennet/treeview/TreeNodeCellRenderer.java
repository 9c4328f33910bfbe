/*
 * Draws tree nodes with the default label, then uses a TreeItem user object to set the icon and
 * tooltip; nodes without one get no tooltip.
 */
package com.dorrotor.janet.gennet.treeview;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeNodeCellRenderer extends DefaultTreeCellRenderer {
  public TreeNodeCellRenderer() {
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                boolean selected,
                                                boolean expanded, boolean leaf,
                                                int row, boolean hasFocus) {
    // Calling super first sets the text, selection colours and default icon, which the TreeItem
    // icon then replaces.
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf,
                                       row, hasFocus);

    // Every value is cast to DefaultMutableTreeNode, so any other node type throws
    // ClassCastException.
    Object item = ( (DefaultMutableTreeNode) value).getUserObject();
    if (null == item || !(item instanceof TreeItem)) {
      setToolTipText(null);
      return this;
    }
    TreeItem info = (TreeItem) item;
    // otherwise, render the icon, text and the toolTipText
    setIcon(info.getIcon());
    setToolTipText(info.getDescription());
    return this;
  }
}
