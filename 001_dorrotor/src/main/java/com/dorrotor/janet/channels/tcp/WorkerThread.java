/*
 * A daemon thread that takes tasks from the shared queue, runs each one and passes the completed
 * task on to the callback queue. It brackets each run with taskStarted and taskFinished so that
 * the pool's busy count stays balanced. A null task ends its loop, and it then reports
 * workerExited.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.util.logging.Log;

public class WorkerThread extends Thread {
	private WorkerPool pool;
	private int threadNumber;
	private TaskQueue taskQueue;
	private TaskQueue callback;

	public WorkerThread(WorkerPool pool, int threadNumber, TaskQueue taskQueue, TaskQueue callback) {

		this.pool = pool;
		this.threadNumber = threadNumber;
		this.taskQueue = taskQueue;
		this.callback = callback;

		setName(unscramble(""));
		// As a daemon, the worker does not keep the JVM alive.
		setDaemon(true);
	}

	public void run() {
		int mode = WorkerPool.debugMode;
		Runnable r;
		boolean loggingEnabled = Log.isEnabled(Log.VERBOSE, Log.CONNECTION);
		if (mode != 0) {
			Log.log(loggingEnabled ? 1 : 0, Log.CONNECTION, unscramble("") + threadNumber + unscramble(""));
		} else {
			if (loggingEnabled) {
				Log.log(Log.VERBOSE, Log.CONNECTION, unscramble("") + threadNumber + unscramble(""));
			}
		}

		while (true) {
			try {
				// take blocks until a task arrives; the null tasks queued by shutdown or checkIdle
				// end this loop.
				while ((r = taskQueue.take()) != null) {
					pool.taskStarted();
					try {
						r.run();
						// The callback queue receives a task only when its run returned without
						// throwing.
						callback.put(r);
					} finally {
						// This runs in finally, so busyCount is decremented even when run or put
						// throws.
						pool.taskFinished();
					}
				}
			} catch (RuntimeException | IllegalAccessException | InstantiationException e) {
				// a failed task or queue operation restarts the task loop
				continue;
			}
			break;
		}
		// This is reached once per thread, after the loop ends, and it lowers threadCount, which
		// awaitTermination polls.
		pool.workerExited(threadNumber);

		loggingEnabled = Log.isEnabled(Log.VERBOSE, Log.CONNECTION);
		if (mode != 0) {
			Log.log(loggingEnabled ? 1 : 0, Log.CONNECTION, unscramble("") + threadNumber + unscramble(""));
		} else {
			if (loggingEnabled) {

				Log.log(Log.VERBOSE, Log.CONNECTION, unscramble("") + threadNumber + unscramble(""));
			}
		}
	}

	private static String unscramble(String s) {
		char[] c = s.toCharArray();
		int length = c.length;
		int i = 0;
		int n;
		while (i < length) {
			switch (i % 5) {
			case 0:
				n = 0x2;
				break;
			case 1:
				n = 0x1e;
				break;
			case 2:
				n = 0x15;
				break;
			case 3:
				n = 0x18;
				break;
			default:
				n = 0x6e;
				break;
			}
			c[i] ^= n;
			i++;
		}
		return new String(c);
	}
}
