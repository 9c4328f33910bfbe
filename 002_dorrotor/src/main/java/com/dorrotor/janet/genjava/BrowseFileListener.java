package com.dorrotor.janet.genjava;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener to handle file browsing.
 *
 */
class BrowseFileListener implements ActionListener
{

  private final GenJavaFrame frame;

  /**
   * Constructor.
   */
  BrowseFileListener(GenJavaFrame frame)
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
    // browse the file
    frame.dispatchBrowseFile(frame, e);
  }
}
