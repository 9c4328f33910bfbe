/*
 * Each typed character sets the ClientAuthPanel dialog's changed state to true, regardless of
 * which key was typed.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DwKeyTypedUpdater extends KeyAdapter 
{
	private final ClientAuthPanel owner;
	
	DwKeyTypedUpdater(ClientAuthPanel _owner)
	{
		super();		
		owner = _owner;
	}
	
	public void keyTyped(KeyEvent e)
	{
		ClientAuthPanel.getDialog(owner).setChanged(true);
	}
	
}
