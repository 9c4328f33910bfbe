/*
 * Forwards every action event, together with the frame it was built for, to GenJavaFrame's static
 * directory-browse dispatcher.
 */
package com.dorrotor.janet.genjava;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionHandler implements ActionListener
{
  private final GenJavaFrame frame;
  
  ActionHandler(GenJavaFrame frame)
  {
    this.frame = frame;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    GenJavaFrame.dispatchBrowseDirectory(this.frame, e);
  }
}
