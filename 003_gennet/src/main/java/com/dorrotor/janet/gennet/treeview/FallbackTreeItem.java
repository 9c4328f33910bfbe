package com.dorrotor.janet.gennet.treeview;

import javax.swing.ImageIcon;

/**
 * A tree item whose icon shows whether a user object has been set. 
 */
class FallbackTreeItem extends TreeItem
{
    /**
     * Constructor
     */
    public FallbackTreeItem(String name, String description)
    {
        super(name,description);        
    }

    /**
     * Get the icon for this user object
     */
    @Override
    public ImageIcon getIcon()
    {
        return (this.userObject == null) ? DEFAULT_ICON : USER_ICON;
    }
}
