/*
 * Flags the ClientAuthPanel's dialog as changed on every keyTyped event; the flag is only set to
 * true, never cleared here.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DwKeyTypedNotifier extends KeyAdapter 
{
	private final ClientAuthPanel owner;
	
	DwKeyTypedNotifier(ClientAuthPanel _owner)
	{
		super();		
		owner = _owner;
	}
	
	public void keyTyped(KeyEvent e)
	{
		ClientAuthPanel.getDialog(owner).setChanged(true);
	}
	
}
