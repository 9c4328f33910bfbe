package com.dorrotor.janet.gennet;

import javax.swing.tree.DefaultMutableTreeNode;

abstract class SelectableTreeNode extends DefaultMutableTreeNode {
   
   /**
    * Construct a default node by initializing the user object
    * @param s the value to which to set the user object
    */
   public SelectableTreeNode(String s) {
      super(s);
   }
   
   /**
    * Construct a default node by initializing the user object
    * @param setting the value to which to set the user object
    */
   public SelectableTreeNode(TypeSetting setting) {
      super(setting);
   }
   
   /**
    * Set the checked state for the current node.
    * @param selected true to select all items underneath, false to unselect
    */
   public abstract void setSelected(boolean selected);
   
   /**
    * Obtain the selection state of an item below this one.
    * @return the selection state, 2 meaning mixed
    */
   public abstract int getSelectionState();
   
   /**
    * Propagate the checked state to the children of this node.
    * @param state true if nodes should be checked, false if unchecked
    */
   protected void propagateSelection(boolean state) {
      for (int i = 0; i < this.getChildCount(); i++) {
         ((SelectableTreeNode) this.getChildAt(i)).setSelected(state);
      }
   }
   
   /**
    * Compute the state of a folder based on the items below the folder. If
    * all items share one state, that state is the folder's. Otherwise the
    * folder is mixed (2). A node without children reports its own state.
    */
   protected int computeSelectionState() {
   	int result = 2;
   	if (getChildCount() == 0) {
   		result = this.getSelectionState();
   	}
   	for (int i = 0; i < this.getChildCount(); i++) {
   		int state = ((SelectableTreeNode) this.getChildAt(i)).getSelectionState();
   		if (i == 0) {
   			result = state;
   		} else if (result != state) {
   			result = 2;
   		}
   		if (result == 2) {
   			break;
   		}
   	}
   	return result;
   }
   
   /**
    * Determines if this node corresponds to the folder identified
    * @param name the simple name of the folder
    * @return true if this node already exists, false otherwise
    */
   public abstract boolean matchesFolder(String name);
   
   /**
    * Determines if an item corresponds to this node.
    * @param item the item in question
    * @return true if the item corresponds to this node
    */
   public abstract boolean matchesItem(TypeSetting item);
   
   /**
    * Compares the named folder with this node to find where the folder is
    * inserted in the tree if it doesn't already exist.
    * @param folder the name of the folder in question
    * @return a positive value if the folder belongs before this node
    */
   public abstract int indexOfFolder(String folder);
   
   /**
    * Establish where a TypeSetting goes relative to the current node
    * @param item the item in question
    * @return a positive value if the item belongs before this node
    */
   public abstract int compareItem(TypeSetting item);
   
   /**
    * Obtain a string associated with this node for rendering.
    * @return a name for the node
    */
   public abstract String toString();     
}
