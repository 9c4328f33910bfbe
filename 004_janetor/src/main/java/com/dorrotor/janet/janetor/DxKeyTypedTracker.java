/*
 * Key listener whose only effect is setting the TcpServerPanel owner's changed flag to true on
 * typed characters.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DxKeyTypedTracker extends KeyAdapter 
{
	private final TcpServerPanel owner;
	
	DxKeyTypedTracker(TcpServerPanel _owner)
	{
		super();		
		owner = _owner;
	}
	
	public void keyTyped(KeyEvent e)
	{
		TcpServerPanel.getOwner(owner).setChanged(true);
	}
	
}
