/*
 * Sleeps for the reaper's timeout in milliseconds, then interrupts the reaper; if interrupted
 * first, it stops silently.
 */
package com.dorrotor.util.http;

class Watchdog extends Thread
{
    ConnectionReaper reaper;
    int pad;

    Watchdog(ConnectionReaper reaper)
    {
        this.reaper = reaper;
    }

    public void run()
    {
        try {
            Thread.sleep(reaper.timeout);
            reaper.interrupt();
        } catch (Exception e) {}
    }
}
