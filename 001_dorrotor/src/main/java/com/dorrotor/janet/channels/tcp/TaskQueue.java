package com.dorrotor.janet.channels.tcp;

import java.util.LinkedList;

/**
 * A first-in first-out queue of Runnables shared between the accept thread and the pool threads.
 * It holds at most max entries; a max of 0 means no bound. A null entry is the stop marker for a
 * pool thread and is always taken in.
 */
public class TaskQueue
{
	private final String name;
	private final int max;
	private final LinkedList items = new LinkedList();

	public TaskQueue(String name, int initial, int max, int grow)
	{
		this.name = name;
		this.max = max;
	}

	/** The class names what the queue holds; entries are made by the caller, never by the queue. */
	public TaskQueue(String name, int initial, int max, int grow, Class itemClass)
	{
		this(name, initial, max, grow);
	}

	/** Returns false, leaving the queue as it was, when the queue is full. */
	public synchronized boolean put(Runnable r)
	{
		// A null stop marker skips the bound, so it is taken in even when the queue is full.
		if (r != null && max > 0 && items.size() >= max)
			return false;
		items.addLast(r);
		// All waiting takers wake; each one checks for emptiness again in its loop.
		notifyAll();
		return true;
	}

	public boolean add(Runnable r)
	{
		return put(r);
	}

	/** Waits until an entry is there. */
	public synchronized Runnable take() throws IllegalAccessException, InstantiationException
	{
		while (items.isEmpty())
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				// The interrupt becomes an InstantiationException, and the thread's interrupt
				// status is left cleared.
				throw new InstantiationException(name + " queue: interrupted while waiting");
			}
		}
		return (Runnable) items.removeFirst();
	}
}
