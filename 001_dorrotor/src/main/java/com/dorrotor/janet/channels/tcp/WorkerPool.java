/*
 * Runs a resizable set of worker threads that pull Runnables from one shared task queue. Workers
 * report back through taskStarted, taskFinished and workerExited, and these keep threadCount,
 * busyCount and lastBusyTime under the pool's lock. When free threads run short, taskStarted
 * starts more workers, up to maxThreads. When too many threads are free, a timestamp is set and
 * the IdleMonitor is woken; after the timeout it calls checkIdle, which queues a null task so that
 * one worker exits. The calls go in this order: construct (which starts the monitor),
 * startWorkers, shutdown, then awaitTermination.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.util.logging.Log;
import com.dorrotor.util.settingsserialization.SettingsNode;

public class WorkerPool 
{
   private int minThreads;
   private int maxThreads;
   /**
    * Growth threshold: taskStarted starts workers while free threads (threadCount-busyCount) are
    * at or below this, and shrinking stops once free threads reach spareThreads+1.
    */
   private int spareThreads;
   private int idleTimeoutSeconds;
   private TaskQueue taskQueue;
   private TaskQueue callback;
   private IdleMonitor monitor;
   private Thread monitorThread;
   private int threadCount;
   private int busyCount;
   private int threadSequence;
   /**
    * Zero means no idle timeout is pending; otherwise it holds the millisecond time the idle
    * period began, which checkIdle compares with idleTimeoutSeconds.
    */
   private long lastBusyTime;

   public WorkerPool(int minThreads, int maxThreads, int spareThreads, int idleTimeoutSeconds, TaskQueue taskQueue, TaskQueue callback) 
   {
	   threadCount = 0;
	   busyCount = 0;
	   threadSequence = 1;
	   lastBusyTime = 0;

	   this.minThreads = minThreads;
	   this.maxThreads = maxThreads;
	   this.spareThreads = spareThreads;
	   this.idleTimeoutSeconds = idleTimeoutSeconds;
	   this.taskQueue = taskQueue;
	   this.callback = callback;

	   // The monitor thread starts here, before any worker, and stays in wait() until wakeUp or
	   // stop notifies it.
	   monitor = new IdleMonitor(this,this.idleTimeoutSeconds);
	   monitorThread = new Thread(monitor);
	   monitorThread.start();

	   if (debugMode != 0) SettingsNode.count++;
   }
   public synchronized void startWorkers()
   {
      busyCount = 0;
      threadCount = 0;
      // In debug mode the first worker is started before the count is checked
      boolean skipCheck = debugMode != 0;
      // With debugMode zero this starts exactly minThreads workers; for example, minThreads 2 on a
      // fresh pool starts workers numbered 1 and 2.
      while (skipCheck || threadCount < minThreads)
      {
         new WorkerThread(this,threadSequence++,taskQueue,callback).start();
         threadCount++;
         skipCheck = false;
      }
   }
   public synchronized void shutdown()
   {
		int mode = debugMode;
		boolean loggingEnabled = Log.isEnabled(Log.VERBOSE,Log.CONNECTION);
		int count = loggingEnabled ? 1 : 0;
		if (mode == 0)
		{
		   if (loggingEnabled)
		   {
		      Log.log(Log.VERBOSE,Log.CONNECTION,unscramble(""));
		   }
		   lastBusyTime = 0;
		   count = 0;
		}

		// Queue one empty task per possible worker so that each of them exits
		boolean skipCheck = mode != 0;
		// With debugMode zero, count runs from 0 to maxThreads-1, so maxThreads null tasks are
		// queued before the monitor is stopped.
		while (true)
		{
		   if (!skipCheck && count >= maxThreads)
		   {
		      monitor.stop();
		      if (mode == 0)
		      {
		         return;
		      }
		   }
		   else
		   {
		      taskQueue.put(null);
		   }
		   skipCheck = false;
		   count++;
		}
   }
   public void awaitTermination()
   {
		int mode = debugMode;
		boolean loggingEnabled;
		int count = 0;
		boolean readCount = true;

		// Wait for the idle thread to stop
		try
		{
		   // This join returns only after shutdown has called monitor.stop.
		   monitorThread.join();
		}
		catch (InterruptedException e)
		{
		   loggingEnabled = Log.isEnabled(Log.ERROR,Log.LOG_ALL);
		   count = loggingEnabled ? 1 : 0;
		   if (mode != 0)
		   {
		      readCount = false;
		   }
		   else if (loggingEnabled)
		   {
		      Log.log(Log.ERROR,Log.LOG_ALL,unscramble("")+e.toString());
		   }
		}

		// Wait for all worker threads to stop
		while (true)
		{
		   if (readCount)
		   {
		      // threadCount is read here without the pool lock and polled once a second until
		      // workerExited has brought it to zero.
		      count = threadCount;
		   }
		   readCount = true;
		   if (count > 0)
		   {
		      try
		      {
		         Thread.sleep(1000);
		      }
		      catch (InterruptedException ie2)
		      {
		         // keep polling
		      }
		      continue;
		   }

		   loggingEnabled = Log.isEnabled(Log.VERBOSE,Log.CONNECTION);
		   if (mode == 0)
		   {
		      if (loggingEnabled)
		      {
		         Log.log(Log.VERBOSE,Log.CONNECTION,unscramble(""));
		      }
		      return;
		   }
		   count = loggingEnabled ? 1 : 0;
		   readCount = false;
		}
	}
   public synchronized void checkIdle()
   {
		if (debugMode != 0) ; else
		if (lastBusyTime != 0)
		{
		   // Idle timeout
		   long idleTime = System.currentTimeMillis()-lastBusyTime;
		   // Example: with idleTimeoutSeconds 30 the monitor waits 30100 ms, so an idle period
		   // started at wake-up time is over 30000 ms old and one null task is queued.
		   if (idleTime > idleTimeoutSeconds*1000)
		   {
		      taskQueue.put(null);
		   }
		}
   }
   public synchronized void workerExited(int workerIndex)
   {
		int mode = debugMode;
		boolean loggingEnabled;
		threadCount--;
		int level = threadCount;

		if (mode == 0)
		{
		   // Shrinking stops at minThreads, or when free threads drop to spareThreads+1. Otherwise
		   // the timer restarts so another worker can retire after a further full timeout; for
		   // example, min 2, spare 1, 5 threads left and 1 busy gives 4 free > 2, so the timer
		   // restarts.
		   if (threadCount <= minThreads || threadCount-busyCount <= spareThreads+1)
		   {
		      lastBusyTime = 0;
		      loggingEnabled = Log.isEnabled(Log.VERBOSE,Log.CONNECTION);
		      if (!loggingEnabled)
		      {
		         return;
		      }
		      level = 3;
		   }
		   else
		   {
		      // Idle timeout
		      lastBusyTime = System.currentTimeMillis();
		      monitor.wakeUp();
		      loggingEnabled = Log.isEnabled(Log.VERBOSE,Log.CONNECTION);
		      if (loggingEnabled)
		      {
		         Log.log(Log.VERBOSE,Log.CONNECTION,unscramble("")+threadCount+unscramble("")+busyCount+unscramble(""));
		      }
		      return;
		   }
		}

		Log.log(level,Log.CONNECTION,unscramble("")+threadCount+unscramble("")+busyCount+unscramble(""));
   }
   public synchronized void taskStarted()
   {
		int mode = debugMode;
		boolean loggingEnabled = false;
		busyCount++;

		int current;
		if (mode != 0)
		{
		   current = Long.signum(lastBusyTime);
		}
		else
		{
		   // A new task that leaves spareThreads+1 or fewer threads free cancels any pending idle
		   // timeout.
		   if (lastBusyTime != 0 && threadCount-busyCount <= spareThreads+1)
		   {
		      // Cancel timeout
		      lastBusyTime = 0;
		      loggingEnabled = Log.isEnabled(Log.VERBOSE,Log.CONNECTION);
		      if (loggingEnabled)
		      {
		         Log.log(Log.VERBOSE,Log.CONNECTION,unscramble("")+threadCount+unscramble("")+busyCount+unscramble(""));
		      }
		   }
		   current = threadCount;
		}

		// Start workers while too few threads are free
		while (current < maxThreads)
		{
		   int idle = threadCount-busyCount;
		   if (mode == 0)
		   {
		      if (idle > spareThreads)
		      {
		         return;
		      }
		      new WorkerThread(this,threadSequence++,taskQueue,callback).start();
		      threadCount++;
		      loggingEnabled = Log.isEnabled(Log.VERBOSE,Log.CONNECTION);
		   }
		   else
		   {
		      loggingEnabled = idle != 0;
		   }
		   if (loggingEnabled)
		   {
		      Log.log(Log.VERBOSE,Log.CONNECTION,unscramble("")+threadCount+unscramble("")+busyCount+unscramble(""));
		   }
		   current = threadCount;
		}
   }
   public synchronized void taskFinished()
   {
		int mode = debugMode;
		busyCount--;

		int value = Long.signum(lastBusyTime);
		int limit = minThreads;
		if (mode == 0)
		{
		   // The timer is started only if none is pending, the timeout is nonzero, threads exceed
		   // minThreads, and free threads exceed spareThreads+1.
		   if (lastBusyTime != 0) return;
		   if (idleTimeoutSeconds == 0) return;
		   if (threadCount <= minThreads) return;
		   value = threadCount-busyCount;
		   limit = spareThreads+1;
		}
		if (value <= limit)
		{
		   return;
		}

		// Idle period detected
		lastBusyTime = System.currentTimeMillis();
		monitor.wakeUp();
		boolean loggingEnabled = Log.isEnabled(Log.VERBOSE,Log.CONNECTION);
		if (mode != 0)
		{
		   Log.log(loggingEnabled ? 1 : 0,Log.CONNECTION,unscramble("")+threadCount+unscramble("")+busyCount+unscramble(""));
		}
		else if (loggingEnabled)
		{
		   Log.log(Log.VERBOSE,Log.CONNECTION,unscramble("")+threadCount+unscramble("")+busyCount+unscramble(""));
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
	         case 0: n = 0x11; break;
	         case 1: n = 0x5e; break;
	         case 2: n = 0x32; break;
	         case 3: n = 0x70; break;
	         default: n = 0x38; break;
	      }
	      c[i] ^= n;
	      i++;
	   }
	   return new String(c);
   }
   // Non-zero switches the pool classes to their alternate control paths
   static public int debugMode = 0;
}
