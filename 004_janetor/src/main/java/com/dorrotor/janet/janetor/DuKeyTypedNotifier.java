/*
 * Sets the LeaseSettingsPanel owner's changed flag on each typed character; arrow or modifier keys
 * alone do not fire keyTyped.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DuKeyTypedNotifier extends KeyAdapter 
{
	private final LeaseSettingsPanel owner;
	
	DuKeyTypedNotifier(LeaseSettingsPanel _owner)
	{
		super();		
		owner = _owner;
	}
	
	public void keyTyped(KeyEvent e)
	{
		LeaseSettingsPanel.getOwner(owner).setChanged(true);
	}
}
