package com.dorrotor.janet.gennet.treeview;

import java.util.Vector;

import javax.swing.ImageIcon;

public abstract class TreeNode extends Object
{

    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;
     
    protected boolean expanded= false;
    protected int level = 0;

    /**
    * The getName() method should return the name used as the label for
    * this node.
    * If the node allows editing in place, this method should also
    * allow modification of the node's name through a String.
    */
    public abstract String getName();
    public void setLabel(String label) {}

    /**
    * The getDescription() method should return a description of the
    * node. This will be used for the tooltip of nodes.
    */
    public abstract String getDescription();

    /**
    * The getIcon() method should return an ImageIcon to be used as the
    * icon for this kind of node.
    */
    public ImageIcon getIcon()
    {
        return TreeItem.USER_ICON;
    }

    /**
    * The getColumnNames() method should return an array of strings.
    * The result is the header label for each column of the table, when
    * the contents consist of more than the path in the tree. 
    *
    * If this node is expandable, the number of strings in the array represents
    * the number of table columns for all the rows hanging from this node.
    *
    * If the node is not expandable, the number of strings represents
    * the number of columns in each row of this node.
    */
    public String[] getColumnNames()
    {
        return null;
    }

    /**
    * An TreeNode can declare that the contents of a table row can be edited 
    * in-place. The editability of each cell is defined by the array returned
    * by  getEditableFlags().
    */
    public boolean[] getEditableFlags()
    {
        return null;
    }

    /**
    * An Object may return the list of properties to be displayed
    * in columns for its children. 
    */
    public String[] getHeaders()
    {
        return null;
    }

    /**
    * An Object which answers true to isExpandable()
    * may answer a Vector of Children.
    */
    public Vector getChildren()
    {
        return null;
    }

    /**
    * An Object may provide a method to find a certain child by ID.
    */
    public TreeNode findChild(Object selectedID)
    {
        return null;
    }

    /**
    * An Object knows if it contains any children elements, and may
    * reply to this question.
    */
    public boolean isExpandable()
    {
        return false;
    }

    /**
    * An Object knows its indentation level in the tree, and may
    * reply to this question.
    */
    public int getLevel()
    {
        return this.level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

}
