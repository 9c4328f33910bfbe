package com.dorrotor.janet.gennet.treeview;

import javax.swing.ImageIcon;

/**
 * A tree item user object. 
 *
 */
public class TreeItem implements Comparable
{
    public static final ImageIcon USER_ICON;
    public static final ImageIcon DEFAULT_ICON;

    static
    {
        USER_ICON = DialogSupport.loadIcon(decode(""));
        DEFAULT_ICON = DialogSupport.loadIcon(decode(""));
    }

    /**
     * The name is also used as the toString value
     */
    private String name, description;
    protected boolean selected;
    protected ImageIcon icon;
    protected Object userObject;

    /**
     * Constructor
     */
    public TreeItem(String name, String description)
    {
        this.name = name;
        this.description = description;
        this.selected = false;
        this.icon = DEFAULT_ICON;
    }

    /**
     * Get the name to display in the tree
     */
    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Get the description
     */
    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Specifies if the item is selected or not.
     */
    public boolean isSelected()
    {
        return this.selected;
    }

    /**
     * Set the flag indicating if selected or not.
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    /**
     * Get the icon for this user object
     */
    public ImageIcon getIcon()
    {
        TreeNode tn = (TreeNode) getUserObject();
        return (tn == null) ? this.icon : tn.getIcon();
    }

    public void setIcon(ImageIcon icon)
    {
        this.icon = icon;
    }

    /**
     * Get the user object
     */
    public Object getUserObject()
    {
        return this.userObject;
    }

    public void setUserObject(Object userObject)
    {
        this.userObject = userObject;
    }

    /**
     * Use the name as the toString value
     */
    @Override
    public String toString()
    {
        return this.name;
    }

    /**
     * Compare the name to the other object's string value, ignoring case; null sorts first.
     */
    public int compareTo(Object obj)
    {
        int result = 1;

        if (obj != null)
        {
            result = this.name.compareToIgnoreCase(obj.toString());
        }

        return result;
    }

    private static String decode(String value)
    {
        char[] c = value.toCharArray();
        for (int i = 0, len = c.length; i < len; c[i] ^= key(i++))
            ;
        return new String(c);
    }

    private static int key(int seq)
    {
        int key;
        switch (seq % 5)
        {
        case 0:
            key = 0x43;
            break;
        case 1:
            key = 0x67;
            break;
        case 2:
            key = 0x74;
            break;
        case 3:
            key = 0x05;
            break;
        default:
            key = 0x0b;
            break;
        }
        return key;
    }
    public static int flag = 0;
}
