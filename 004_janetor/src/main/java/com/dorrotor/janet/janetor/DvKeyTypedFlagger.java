/*
 * Sets the ClientSettingsPanel owner's changed flag each time a key event produces a typed
 * character, whatever the character is.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DvKeyTypedFlagger extends KeyAdapter 
{
	private final ClientSettingsPanel owner;
	
	DvKeyTypedFlagger(ClientSettingsPanel _owner)
	{
		super();		
		owner = _owner;
	}
	
	public void keyTyped(KeyEvent e)
	{
		ClientSettingsPanel.getOwner(owner).setChanged(true);
	}
	
}
