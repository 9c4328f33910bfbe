/*
 * Background thread that builds an XmlModelLoader from the app's settings and hands it, with the
 * extra setting, to a JavaStubGenerator whose generate() result it keeps, posting progress to the
 * app's status line. Unless quiet, a Swing timer with a 1500 ms first delay runs alongside the
 * work and is stopped in the finally block. The field succeeded starts true and becomes false when
 * generation reports failure or an exception is caught. ErrorInfo failures go to ShowMessageTask
 * and other failures to ErrorDialogTask. These tasks are posted to the event thread when not quiet
 * and run directly on this thread when quiet.
 */
package com.dorrotor.janet.genjava;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.dorrotor.util.tools.ErrorInfo;

public class ReaderThread
  extends Thread
{
  private static final int INITIAL_DELAY = 1500;
  private static final int REPEAT_DELAY = 1000;
  public boolean succeeded = true;
  private GenJavaApp app = null;
  private boolean closeOnDone = false;
  private Timer timer;
  private boolean quiet;
  
  public ReaderThread(GenJavaApp app, boolean closeOnDone, boolean quiet)
  {
    this.app = app;
    this.closeOnDone = closeOnDone;
    if (!GenJavaApp.disabled) {
      this.quiet = quiet;
    }
    if ((GenJavaApp.disabled) || (!quiet))
    {
      // The timer is created only when not quiet, so the later start and stop calls are guarded by
      // the same condition.
      this.timer = new Timer(1500, new ClickListener(this));
    }
  }
  
  public void run()
  {
    boolean disabled = GenJavaApp.disabled;
    JavaStubGenerator gen = null;
    XmlModelLoader m = null;
    Runnable task = null;
    this.app.setStatus(GenJavaApp.messages.getString(decodeString("")));
    try
    {
      boolean outputOnly = this.quiet;
      if (!disabled)
      {
        if (!this.quiet) {
          this.timer.start();
        }
        // A location equal to this fixed text, ignoring case, selects the loader built from the
        // output setting alone. Any other location is passed with the output to the two-argument
        // loader.
        outputOnly = this.app.settings.getLocation().equalsIgnoreCase(decodeString(""));
      }
      if (outputOnly)
      {
        m = new XmlModelLoader(this.app.settings.getOutput(), this.app);
      }
      else
      {
        m = new XmlModelLoader(this.app.settings.getLocation(), this.app.settings.getOutput(), this.app);
      }
      
      this.app.setStatus(GenJavaApp.messages.getString(decodeString("")));
      gen = new JavaStubGenerator(m, this.app.settings.getExtra(), this.app);
      
      this.succeeded = gen.generate();
      if (!disabled)
      {
        if (this.succeeded) {
          this.app.setStatus(GenJavaApp.messages.getString(decodeString("")));
        }
        this.app.updateState();
        if (this.closeOnDone)
        {
          // With closeOnDone, RefreshTask is queued on the event thread after the state update
          // instead of running here.
          task = new RefreshTask(this);
          
          SwingUtilities.invokeLater(task);
        }
      }
    }
    catch (ErrorInfo ex)
    {
      this.succeeded = false;
      task = new ShowMessageTask(this, ex);
      if ((disabled) || (!this.quiet))
      {
        SwingUtilities.invokeLater(task);
      }
      else
      {
        task.run();
      }
    }
    catch (Exception ex)
    {
      this.succeeded = false;
      task = new ErrorDialogTask(this, ex);
      if ((disabled) || (!this.quiet))
      {
        SwingUtilities.invokeLater(task);
      }
      else
      {
        task.run();
      }
    }
    finally
    {
      if ((disabled) || (!this.quiet))
      {
        this.timer.stop();
      }
    }
  }
  
  static GenJavaApp getApp(ReaderThread x)
  {
    return x.app;
  }
  
  // XORs each character with a five-value repeating key
  private static String decodeString(String strTable)
  {
    char[] signBytes = strTable.toCharArray();
    int j = signBytes.length;
    for (int i = 0; i < j; i++) {
      int k;
      switch (i % 5)
      {
      case 0: 
        k = 127;
        break;
      case 1: 
        k = 117;
        break;
      case 2: 
        k = 38;
        break;
      case 3: 
        k = 54;
        break;
      default: 
        k = 96;
      }
      signBytes[i] = ((char)(signBytes[i] ^ k));
    }
    return new String(signBytes);
  }
}
