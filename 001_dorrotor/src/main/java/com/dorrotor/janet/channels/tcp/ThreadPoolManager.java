/*
 * Keeps a pool of PoolThreads between a minimum and a maximum, with about idleSlack spare threads.
 * beginTask grows the pool at once, and endTask starts idle timing when too many threads are free.
 * A ShrinkTimer then calls shrinkIfIdle, which retires one thread by queuing a null. The exiting
 * thread's threadExited call decides whether timing restarts. shutdown queues a null for each
 * possible thread and stops the timer.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.util.logging.Log;

public class ThreadPoolManager
{
	private int minThreads;
	private int maxThreads;
	/**
	 * Growth keeps more than idleSlack threads idle, but shrinking needs more than idleSlack + 1
	 * idle. The one-thread gap stops the pool from growing and shrinking on alternate tasks.
	 */
	private int idleSlack;
	private int idleTimeoutSeconds;
	
	private TaskQueue taskSource;
	private TaskQueue taskSink;
	
	private int threadCount;
	private int busyCount;
	private int nextThreadId;
	/**
	 * Start of surplus idleness, or 0 when no idle timing is running.
	 */
	private long idleSince;
	
	private ShrinkTimer shrinkTimer;
	private Thread timerThread;
	
	public ThreadPoolManager( int minThreads, int maxThreads, int idleSlack, int idleTimeoutSeconds, TaskQueue taskSource, TaskQueue taskSink )
	{
		threadCount = 0;
		busyCount = 0;
		nextThreadId = 1;
		idleSince = 0L;
		
		this.minThreads = minThreads;
		this.maxThreads = maxThreads;
		this.idleSlack = idleSlack;
		this.idleTimeoutSeconds = idleTimeoutSeconds;
		
		this.taskSource = taskSource;
		this.taskSink = taskSink;
		
		this.shrinkTimer = new ShrinkTimer( this, this.idleTimeoutSeconds );
		
		this.timerThread = new Thread( this.shrinkTimer );
		this.timerThread.start();
	}
	
	public synchronized void startMinThreads()
	{
		// The counters are reset here, so no workers may be running yet.
		this.busyCount = 0;
		this.threadCount = 0;
		
		for( ; this.threadCount < this.minThreads; )
		{
			PoolThread t = new PoolThread( this, this.nextThreadId++, this.taskSource, this.taskSink );
			t.start();
			this.threadCount++;
		}
	}
	
	public synchronized void shutdown()
	{
		if( Log.isEnabled( Log.VERBOSE, Log.CONNECTION ))
			Log.log( Log.VERBOSE, Log.CONNECTION, "Thread pool manager: shutdown initiated" );
		
		// cancel any pending idle timing
		idleSince = 0L;
		
		// add enough NULLs that will kill all the threads
		for( int i = 0; i < maxThreads; i++ )
			this.taskSource.put( null );
		
		// stop the timer
		this.shrinkTimer.stop();
	}
	
	/**
	 * Call this after shutdown: the timer thread returns only after stop, and threadCount falls
	 * only as workers take the queued nulls.
	 */
	public void awaitTermination()
	{
		try
		{
			this.timerThread.join();
		}
		catch ( InterruptedException e )
		{
			if( Log.isEnabled( Log.ERROR, Log.LOG_ALL ))
				Log.log( Log.ERROR, Log.LOG_ALL, "TPManager: timer may not have shutdown correctly: "+ e.toString() );					
		}
		
		// sleep until the pool is empty
		while( this.threadCount > 0 )
		{
			try
			{
				Thread.sleep( 1000L );
			}
			catch ( InterruptedException e )
			{
				// check the pool again
			}
		}
		
		if( Log.isEnabled( Log.VERBOSE, Log.CONNECTION ))
			Log.log( Log.VERBOSE, Log.CONNECTION, "Thread pool manager: shutdown complete" );
	}
	
	public synchronized void shrinkIfIdle()
	{
		if( idleSince != 0L )
		{
			long now = System.currentTimeMillis();
			
			// ShrinkTimer waits the timeout plus 100 ms before calling this, so a full wait passes
			// the test. Each check retires at most one thread.
			if( now - idleSince > idleTimeoutSeconds * 1000)
			{
				// place the special 'kill this thread' marker on the queue of unprocessed work
				taskSource.put( null );
			}
		}		
	}
	
	public synchronized void threadExited( int id )
	{
		--threadCount;
		
		// For example, with minThreads 2 and idleSlack 2, an exit that leaves 6 threads with 2
		// busy gives 4 idle, more than 3, so timing restarts.
		if( threadCount > minThreads && threadCount - busyCount > idleSlack + 1 )
		{
			// extra thread are now idle - start recording the time that this happened
			idleSince = System.currentTimeMillis();
			shrinkTimer.wake();
			
			if( Log.isEnabled( Log.VERBOSE, Log.CONNECTION ))
				Log.log( Log.VERBOSE, Log.CONNECTION, "thread idle timing started: "+ threadCount + " started; "+ busyCount + " in use" );
		}
		else
		{
			idleSince = 0L;
			
			if( Log.isEnabled( Log.VERBOSE, Log.CONNECTION ))
				Log.log( Log.VERBOSE, Log.CONNECTION, "thread idle timing cancelled: "+ threadCount + " started; "+ busyCount + " in use" );
		}
	}
	
	public synchronized void beginTask()
	{
		// update count of busy threads
		busyCount++;
		
		// check if idle timer is pending
		if( idleSince != 0L )
		{
			// too few idle threads remain - stop the idle timing
			if( threadCount - busyCount <= idleSlack + 1 )
			{
				idleSince = 0L;
			
				if( Log.isEnabled( Log.VERBOSE, Log.CONNECTION ))
					Log.log( Log.VERBOSE, Log.CONNECTION, "thread idle timing cancelled: "+ threadCount + " started; "+ busyCount + " in use" );
			}
		}
		
		// check if new threads need creating
		while( threadCount < maxThreads && threadCount - busyCount <= idleSlack)
		{
			// For example, with idleSlack 2, 4 threads and 2 now busy, 2 idle is not above 2. One
			// thread starts, which gives 3 idle and ends the loop unless maxThreads caps it first.
			PoolThread t = new PoolThread( this, this.nextThreadId++, this.taskSource, this.taskSink );
			t.start();
			this.threadCount++;
			
			if( Log.isEnabled( Log.VERBOSE, Log.CONNECTION ))
				Log.log( Log.VERBOSE, Log.CONNECTION, "thread pool grown: "+ threadCount + " started; "+ busyCount + " in use" );
		}		
	}
	
	public synchronized void endTask()
	{
		busyCount--;
		
		// A zero timeout turns timing off here, and the pool never shrinks below minThreads.
		if( idleSince != 0L || idleTimeoutSeconds == 0 || threadCount <= minThreads )
			return;
		
		if( threadCount - busyCount > idleSlack + 1 )
		{
			idleSince = System.currentTimeMillis();
			shrinkTimer.wake();
			
			if( Log.isEnabled( Log.VERBOSE, Log.CONNECTION ))
				Log.log( Log.VERBOSE, Log.CONNECTION, "thread idle timing started: "+ threadCount + " started; "+ busyCount + " in use" );
		}
	}	
}
