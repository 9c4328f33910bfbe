package com.dorrotor.janet.genjava;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrimaryCommandListener implements ActionListener
{
  private final GenJavaFrame frame;

  PrimaryCommandListener(GenJavaFrame frame)
  {
    this.frame = frame;
  }

  /**
   * Handles action events.
   *
   * @param e Event which triggered this invocation.
   */
  public void actionPerformed(ActionEvent e)
  {
    frame.dispatchPrimary(frame, e);
  }


}
