package com.dorrotor.janet.gennet;

/**
 * An implementation of <code>SelectableTreeNode</code> that models a
 * leaf within the tree of selectable items.
 */
class SelectableLeafNode extends SelectableTreeNode {
   /**
    * Construct the node. Only constructs the node associated with a property
    * @param setting the associated property
    */
   public SelectableLeafNode(TypeSetting setting) {
      super(setting);
   }
   
   /**
    * Set the checked status for the current node by passing it on to the
    * property.
    * @param selected true if the node is selected, false otherwise
    */
   public void setSelected(boolean selected) {
      ((TypeSetting) getUserObject()).setHidden(selected);
   }
   
   /**
    * Obtain the selection state for this node. A selection state simply
    * returns whether the node is selected or not
    * @return 1 if selected, 0 otherwise
    */
   public int getSelectionState() {
   	return (((TypeSetting) getUserObject()).isHidden()) ? 1 : 0;
   }
   
   /**
    * Indicates whether the node corresponds to the identified folder
    * @param name the simple name of the folder
    * @return false since the node is of leaf type
    */
   public boolean matchesFolder(String name) {
      return false;
   }
   
   /**
    * Indicates whether the node corresponds to the selectable item
    * @param item the item to be checked
    * @return true if the item is equivalent to the node
    */
   public boolean matchesItem(TypeSetting item) {
      return (((TypeSetting) getUserObject()).getName().equals(item.getName()));
   }
   
   /**
    * Always returns -1 since a folder is never before an item
    * @param name the name of the folder in question
    * @return -1 always
    */
   public int indexOfFolder(String name) {
      return -1;
   }
   
   /**
    * Compares the item with this node by simple name, then by full name.
    * @param item the item to specify the slot
    * @return 0 if the names are equal, a positive value if the item belongs
    * before this node
    */
   public int compareItem(TypeSetting item) {
   	int result = ((TypeSetting) getUserObject()).getSimpleName().compareTo(item.getSimpleName());
   	if (result == 0) {
   		result = ((TypeSetting) getUserObject()).getName().compareTo(item.getName());
   	}
   	return result;
   }
   
   /**
    * Returns a string representation of the property for display in the
    * property tree
    * @return the simple name of the associated property
    */
   public String toString() {
      return ((TypeSetting) getUserObject()).getSimpleName();
   }   
   
}
