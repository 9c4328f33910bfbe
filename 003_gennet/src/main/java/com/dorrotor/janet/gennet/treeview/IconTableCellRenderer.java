package com.dorrotor.janet.gennet.treeview;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

// -- helper class for table view
// icon renderer
public class IconTableCellRenderer extends DefaultTableCellRenderer {
  // special class as we need a special rendering function
  public IconTableCellRenderer() {
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row, int column) {
    // determine which icon to use from the row object
    TableModel model = table.getModel();

    if (model instanceof ClassTableModel) {
      Object data = ( (ClassTableModel) model).getRowObject(row);
      // is it renderable
      if (null == data) {
        setIcon(null);
      }
      else if (!(data instanceof TreeNode)) {
        setIcon(null);
      }
      else if (column == 0) {
        setIcon(( (TreeNode) data).getIcon());
      }
      else {
        setIcon(null);
      }

      setText( (null == value) ? "" : value.toString());
      setValue(value);
    }
    if (isSelected) {
      setBackground(table.getSelectionBackground());
      setForeground(table.getSelectionForeground());
    }
    else {
      setBackground(table.getBackground());
      setForeground(table.getForeground());
    }

    return this;
  }
}
