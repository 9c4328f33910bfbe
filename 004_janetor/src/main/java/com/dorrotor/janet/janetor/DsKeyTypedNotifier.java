/*
 * Marks the JndiPanel's config editor as changed for each keyTyped event, which fires only for
 * character-producing keys.
 */
package com.dorrotor.janet.janetor;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DsKeyTypedNotifier extends KeyAdapter 
{
	private final JndiPanel owner;
	
	DsKeyTypedNotifier(JndiPanel _owner)
	{
		super();		
		owner = _owner;
	}
	
	public void keyTyped(KeyEvent e)
	{
		JndiPanel.getConfigEditor(owner).setChanged(true);
	}

}
