/*
 * A SelectableTreeNode whose user object is a String, used for display, name matching and
 * ordering; it never matches a TypeSetting and always compares greater than one.
 */
package com.dorrotor.janet.gennet;

class NamedTreeNode extends SelectableTreeNode
{
  public NamedTreeNode(String s)
  {
    super(s);
  }

  /**
   * Selection is not stored here; it is handed to propagateSelection.
   */
  public void setSelected(boolean flag)
  {
    propagateSelection(flag);
  }

  public int getSelectionState()
  {
    int state = 1;
    return computeSelectionState();
  }

  /**
   * Exact, case-sensitive equality between the String user object and s.
   */
  public boolean matchesFolder(String s)
  {
    boolean flag = ((String) getUserObject()).equals(s);
    if(ClassSourceFrame.mode == 0)
    {
      flag = flag;
    }
    return flag;
  }

  public boolean matchesItem(TypeSetting setting)
  {
    return false;
  }

  /**
   * Returns the raw String.compareTo result, e.g. a name of "b" against "a" gives 1, and an equal
   * name gives 0.
   */
  public int indexOfFolder(String s)
  {
    int result = -1;
    return ((String) getUserObject()).compareTo(s);
  }

  public int compareItem(TypeSetting setting)
  {
    return 1;
  }

  public String toString()
  {
    return (String)getUserObject();
  }
}
