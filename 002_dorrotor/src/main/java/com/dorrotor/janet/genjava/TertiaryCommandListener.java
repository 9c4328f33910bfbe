package com.dorrotor.janet.genjava;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TertiaryCommandListener implements ActionListener
{
  private final GenJavaFrame frame;

  TertiaryCommandListener(GenJavaFrame frame)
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
    frame.dispatchTertiary(frame, e);
  }
}
