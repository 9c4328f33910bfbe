package com.dorrotor.janet.gennet.treeview;

import javax.swing.table.AbstractTableModel;

/**
 * A table model whose rows stand for objects, as DialogSupport.selectRow and
 * IconTableCellRenderer read them.
 */
public abstract class ClassTableModel extends AbstractTableModel {
    /**
     * Takes a model row index, the same index getValueAt receives.
     */
    public abstract Object getRowObject(int row);
}
