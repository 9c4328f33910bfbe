package com.dorrotor.janet.channels.tcp;

import com.dorrotor.util.logging.Log;

/**
 * Waits for a wake signal, sleeps one timeout, then asks the pool to shrink. This repeats while
 * wakes keep arriving.
 */
public class ShrinkTimer implements Runnable
{
	private ThreadPoolManager pool;
	
	private int timeoutSeconds;
	private boolean signaled;
	private boolean pending;
	private boolean stopped;
	
	public ShrinkTimer( ThreadPoolManager pool, int timeoutSeconds )
	{
		this.timeoutSeconds = timeoutSeconds;
		this.pool = pool;
		this.signaled = false;
		this.pending = false;
		this.stopped = false;
	}
	
	/**
	 * A wake that arrives during a timed wait only sets pending, so the current wait is not cut
	 * short. The next cycle starts once this one ends.
	 */
	public synchronized void wake()
	{
		// ensure that any pending timer wait is reset
		if( !signaled )
			signaled = true;
		else
		{
			pending = true;
			return;
		}
		
		// poke the timer thread in case it is in the main wait section
		notify();
	}
	
	public synchronized void stop()
	{
		stopped = true;
		
		// poke the timer thread in case it is in the main wait section
		notify();
	}
		
	public synchronized void run()
	{
		if( Log.isEnabled( Log.VERBOSE, Log.CONNECTION ))
			Log.log( Log.VERBOSE, Log.CONNECTION, "Thread pool timer started" );
				
		boolean flag = stopped;
		
		while( true )
		{
			if( flag )
			{
				if( Log.isEnabled( Log.VERBOSE, Log.CONNECTION ))
					Log.log( Log.VERBOSE, Log.CONNECTION, "Thread pool timer ended" );
				
				return;
			}
			
			if( !signaled )
			{
				try 
				{
					wait();
				}
				catch ( Exception e )
				{
					System.out.println( "TPShrinkTimer: exception during wait()" );
					e.printStackTrace();
				}
			}
			else
			{
				try 
				{
					// The extra 100 ms makes sure the pool's elapsed-time check is past the
					// timeout when it runs.
					wait( timeoutSeconds * 1000 + 100 );
					pool.shrinkIfIdle();
				}
				catch ( Exception e )
				{
					System.out.println( "TPShrinkTimer: exception during wait() for shrink" );
					e.printStackTrace();
				}
				
				// A pending wake becomes the next signal, so a fresh timed wait follows.
				signaled = pending;
				pending = false;
			}
			
			flag = stopped;
		}
	}
}
