package com.dorrotor.janet.channels.tcp;

import com.dorrotor.util.logging.Log;

public class IdleMonitor implements Runnable
{
private int timeoutSeconds;
private WorkerPool pool;
private boolean notified;
private boolean wakeRequested;
private boolean stopped;

public IdleMonitor(WorkerPool pool, int timeoutSeconds)
{
	this.timeoutSeconds = timeoutSeconds;
	this.pool = pool;
	notified = false;
	wakeRequested = false;
	stopped = false;
}

public synchronized void wakeUp()
{
	if (WorkerPool.debugMode != 0) ; else
	{
		if (notified)
		{
			// The monitor thread is already busy, so set the wakup flag and it will restart
			// when it's ready
			wakeRequested = true;
			return;
		}

		notified = true;
	}

	notify();
}

public synchronized void stop()
{
	stopped = true;
	notify();
}

public synchronized void run()
{
	int mode = WorkerPool.debugMode;
	boolean loggingEnabled = Log.isEnabled(Log.VERBOSE,Log.CONNECTION);
	boolean stop;
	if (mode == 0)
	{
		if (loggingEnabled)
		{
			Log.log(Log.VERBOSE,Log.CONNECTION,unscramble(""));
		}
		stop = stopped;
	}
	else
	{
		stop = loggingEnabled;
	}

	while (true)
	{
		boolean waitForTimeout;
		if (stop)
		{
			loggingEnabled = Log.isEnabled(Log.VERBOSE,Log.CONNECTION);
			if (mode == 0)
			{
				if (loggingEnabled)
				{
					Log.log(Log.VERBOSE,Log.CONNECTION,unscramble(""));
				}
				return;
			}
			waitForTimeout = loggingEnabled;
		}
		else
		{
			waitForTimeout = mode == 0 && notified;
		}

		if (waitForTimeout)
		{
			// Wait out the idle timeout, then let the pool check it
			try
			{
				wait(timeoutSeconds*1000+100);
				pool.checkIdle();
			}
			catch (Exception e)
			{
				System.out.println(unscramble(""));
				e.printStackTrace();
			}

			// Check if another wakup has been requested while we were waiting for
			// the last idle condition to be satisfied
			notified = wakeRequested;
			wakeRequested = false;
			if (mode == 0)
			{
				stop = stopped;
				continue;
			}
		}

		try
		{
			wait();
		}
		catch (Exception e)
		{
			System.out.println(unscramble(""));
			e.printStackTrace();
		}
		stop = stopped;
	}
}
	private static String unscramble(String s)
	{
		char[] c = s.toCharArray();
		int length = c.length;
		int i = 0;
		int n;
		while (i < length) {
		switch (i % 5)
		{
		 case 0: n = 0xd; break;
		 case 1: n = 0x48; break;
		 case 2: n = 0x10; break;
		 case 3: n = 0x4e; break;
		 default: n = 0x3c; break;
		}
		c[i] ^= n;
		i++;
		}
		return new String(c);
}
}
