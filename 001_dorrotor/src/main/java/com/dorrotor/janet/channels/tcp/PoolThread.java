/*
 * Worker thread that takes Runnables from a source queue, runs each between the pool's beginTask
 * and endTask calls, then puts it on a sink queue. A null from the source ends the loop, and
 * threadExited then lets the pool recount its threads.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.util.logging.Log;

public class PoolThread extends Thread
{
	private ThreadPoolManager pool;
	private int threadId;
	private TaskQueue taskSource;
	private TaskQueue taskSink;
	
	public PoolThread( ThreadPoolManager pool, int id, TaskQueue taskSource, TaskQueue taskSink )
	{
		this.pool = pool;
		this.threadId = id;
		this.taskSource = taskSource;
		this.taskSink = taskSink;
		
		setName("J-Integra for .NET TP Thread 2");
		// As a daemon, a worker blocked on the queue does not keep the JVM alive.
		setDaemon( true );
	}
	
	public void run()
	{
		if( Log.isEnabled( Log.VERBOSE, Log.CONNECTION ))
			Log.log( Log.VERBOSE, Log.CONNECTION, "Thread "+ threadId + " started" );
		
		boolean endCondition = false;
		
		while( !endCondition )
		{
			try
			{
				Runnable r = taskSource.take();
				
				if( r == null )
				{
					endCondition = true;
				}
				else
				{
					pool.beginTask();
					try
					{
						// If run throws, the task never reaches the sink, and the catch below lets
						// the loop go on.
						r.run();
						taskSink.put( r );
					}
					finally
					{
						pool.endTask();
					}
				}
			}
			catch ( RuntimeException e )
			{
				// keep taking work
			}
			catch ( IllegalAccessException e )
			{
				// keep taking work
			}
			catch ( InstantiationException e )
			{
				// keep taking work
			}
		}
		
		pool.threadExited( threadId );
		
		if( Log.isEnabled( Log.VERBOSE, Log.CONNECTION ))
			Log.log( Log.VERBOSE, Log.CONNECTION, "Thread "+ threadId + " ended" );			
	}	
}
