/*
 * Quits the application when its window is closing, reaching the app through GenJavaFrame's static
 * accessor on the stored frame.
 */
package com.dorrotor.janet.genjava;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter
{
  private final GenJavaFrame frame;
  
  WindowCloseAdapter(GenJavaFrame frame)
  {
    this.frame = frame;
  }
  
  public void windowClosing(WindowEvent e)
  {
    GenJavaFrame.getApp(this.frame).quit();
  }
}
