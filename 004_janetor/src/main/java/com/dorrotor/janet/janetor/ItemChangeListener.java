/*
 * Marks the ComboSettingsPanel owner as changed on every item state event, whether an item was
 * selected or deselected.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener 
{
    private final ComboSettingsPanel owner;
    
    ItemChangeListener(ComboSettingsPanel _owner)
    {
    	super ();
        owner = _owner;
    }

    public void itemStateChanged(ItemEvent e) 
    {
    	ComboSettingsPanel.getOwner(owner).setChanged(true);
    }
}
