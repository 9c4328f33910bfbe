/*
 * Builds an assembly on its own thread. It writes class descriptors as XML into an in-memory
 * buffer through ClassDescriptorWriter and, if app.outputFile is set, copies that text to the
 * file. It then passes the same text, with the proxy name and build options from
 * app.buildSettings, to AssemblyWriter. Status text is pushed to the app at each stage, and
 * app.onBuildFinished runs on success. A Swing Timer driven by CommandListener ticks while the
 * build runs, unless the thread is silent. Any failure clears succeeded and hands the exception to
 * a task that runs either at once or later on the event thread.
 */
package com.dorrotor.janet.gennet;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.util.tools.ErrorInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/*
 * Thread that writes the class descriptors and generates the assembly.
 */
public class AssemblyBuildThread extends Thread {

    /**
     * Delay in milliseconds between progress timer ticks.
     */
    private static final int TIMER_INTERVAL = 1500;
    private static final int POLL_INTERVAL = 1000;
    private static final int STATUS_CODE = 1007;

    private GenNetApp app = null;
    private boolean notifyOnFinish = false;
    private boolean silent = false;
    /**
     * Starts true and stays true unless one of the catch blocks in run clears it, so a build
     * skipped because writeXml returned false still counts as succeeded.
     */
    public boolean succeeded = true;
    /**
     * Null when the constructor returned early for a silent thread, which is why every use in run
     * repeats the same silent guard.
     */
    private Timer progressTimer;

    public AssemblyBuildThread(GenNetApp genNetApp, boolean notifyOnFinish, boolean silent) {
        app = genNetApp;
        this.notifyOnFinish = notifyOnFinish;
        // silent is stored only when ClassSourceFrame.controlFlag is zero. A silent thread returns
        // before the timer exists.
        if (ClassSourceFrame.controlFlag == 0) {
            this.silent = silent;
            if (silent) {
                return;
            }
        }
        progressTimer = new Timer(TIMER_INTERVAL, new CommandListener(this));
    }

    public void run() {
        Runnable run = null;
        // Defaults to true so the finally block stops the timer on success and on every failure
        // path alike.
        boolean stopTimer = true;
        try {
            app.setStatus(GenNetApp.resources.getString(decodeString("")));
            if (ClassSourceFrame.controlFlag != 0 || !silent) {
                progressTimer.start();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ClassDescriptorWriter cdw = new ClassDescriptorWriter(app);
            // When controlFlag is zero and writeXml returns false, the whole build is skipped with
            // no error task and no status change after the first.
            if (ClassSourceFrame.controlFlag != 0 || (cdw.writeXml(bos))) {
                if (ClassSourceFrame.controlFlag == 0) {
                    bos.flush();
                    // The file copy is optional; with a null outputFile the assembly is still
                    // built from the buffer.
                    if (app.outputFile != null) {
                        FileWriter fw = new FileWriter(app.outputFile);
                        fw.write(bos.toString());
                        fw.close();
                    }
                }
                app.setStatus(GenNetApp.resources.getString(decodeString("")));
                AssemblyWriter asm = new AssemblyWriter(app.buildSettings.getOutputDirectory(), decodeString(""), false);
                String proxy = app.buildSettings.getProxyName();
                // The assembly is generated from the XML text in the buffer, not from the file
                // written above.
                asm.writeAssembly(bos.toString(), proxy, app.buildSettings.getBuildOptions());
                app.setStatus(GenNetApp.resources.getString(decodeString("")));
                app.onBuildFinished();
                if (ClassSourceFrame.controlFlag != 0) {
                    // in this mode the timer is left running when notifyOnFinish is set
                    stopTimer = !notifyOnFinish;
                } else if (notifyOnFinish) {
                    // Queued on the event thread so the refresh runs after the build and off this
                    // worker thread.
                    SwingUtilities.invokeLater(new RefreshTask(this));
                }
            }
        } catch (IOException ioEx) {
            // Every handler follows one pattern: mark failure, wrap the exception in a task, then
            // either run it here when controlFlag is zero and the thread is silent, or queue it
            // with invokeLater. The two conditions are exact opposites, so each task runs once.
            succeeded = false;
            run = new IOErrorTask(this, ioEx);
            if (ClassSourceFrame.controlFlag == 0 && silent) {
                run.run();
            }
            if (ClassSourceFrame.controlFlag != 0 || !silent) {
                SwingUtilities.invokeLater(run);
            }
        } catch (RemoteException remoteEx) {
            succeeded = false;
            run = new RemoteErrorTask(this, remoteEx);
            if (ClassSourceFrame.controlFlag == 0 && silent) {
                run.run();
            }
            if (ClassSourceFrame.controlFlag != 0 || !silent) {
                SwingUtilities.invokeLater(run);
            }
        } catch (ErrorInfo toolEx) {
            succeeded = false;
            run = new ToolMessageTask(this, toolEx);
            if (ClassSourceFrame.controlFlag == 0 && silent) {
                run.run();
            }
            if (ClassSourceFrame.controlFlag != 0 || !silent) {
                SwingUtilities.invokeLater(run);
            }
        } catch (Exception ex) {
            succeeded = false;
            run = new ExceptionTask(this, ex);
            if (ClassSourceFrame.controlFlag == 0 && silent) {
                run.run();
            }
            if (ClassSourceFrame.controlFlag != 0 || !silent) {
                SwingUtilities.invokeLater(run);
            }
        } finally {
            // Skipped when stopTimer was cleared above. The silent check avoids touching the timer
            // that was never created.
            if (stopTimer && (ClassSourceFrame.controlFlag != 0 || !silent)) {
                progressTimer.stop();
            }
        }
    }

    /**
     * Package-level static accessor for the app this thread builds for.
     */
    static GenNetApp getApp(AssemblyBuildThread thread) {
        return thread.app;
    }

    /**
     * Returns a new string in which each character is XORed with one of five key values picked by
     * its index mod 5. For example, the character at index 7 uses the key for 7 % 5 = 2, which is
     * 0x24. Inputs of length zero and one are handled by the done flag, and each character is
     * changed once.
     */
    private static String decodeString(String str) {
        char[] dst = str.toCharArray();
        boolean done = dst.length != 1;
        for (int i = 0; true;) {
            if (done) {
                if (i >= dst.length) {
                    return new String(dst);
                }
                done = false;
            } else {
                char[] chars = dst;
                int pos = i;
                chars[pos] = (char) (chars[pos] ^ switch (i % 5) {
                    case 0:
                        yield 0x6f;
                    case 1:
                        yield 0x16;
                    case 2:
                        yield 0x24;
                    case 3:
                        yield 0x13;
                    default:
                        yield 0x20;
                });
                i++;
                done = dst.length != 0;
            }
        }
    }
}
