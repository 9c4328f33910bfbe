package com.dorrotor.janet.channels.tcp;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ThreadPoolManagerTest {
    // Pool threads other tests of this JVM left running are not counted.
    static final java.util.Set<Thread> earlier = Thread.getAllStackTraces().keySet();

    static int poolThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof PoolThread && t.isAlive() && !earlier.contains(t))
                n++;
        return n;
    }

    static void waitFor(int threads) throws InterruptedException {
        for (int i = 0; i < 100 && poolThreads() != threads; i++)
            Thread.sleep(50);
    }

    @Test(timeout = 20000)
    public void growsUnderLoadWithinMaxAndShrinksBackWhenIdle() throws Exception {
        TaskQueue work = new TaskQueue("request", 4, 0, 100);
        TaskQueue done = new TaskQueue("runnable", 4, 0, 100);
        ThreadPoolManager pool = new ThreadPoolManager(1, 3, 0, 1, work, done);
        pool.startMinThreads();
        waitFor(1);
        assertEquals(1, poolThreads());

        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch started = new CountDownLatch(3);
        for (int i = 0; i < 5; i++)
            work.put(() -> {
                started.countDown();
                try { release.await(); } catch (InterruptedException e) { }
            });
        assertTrue(started.await(5, TimeUnit.SECONDS));
        waitFor(3);
        assertEquals(3, poolThreads());

        release.countDown();
        for (int i = 0; i < 5; i++)
            done.take();
        Thread.sleep(200);
        assertEquals("still within the idle interval", 3, poolThreads());
        waitFor(1);
        assertEquals(1, poolThreads());

        pool.shutdown();
        pool.awaitTermination();
        waitFor(0);
        assertEquals(0, poolThreads());
    }

    // A task that throws leaves its worker taking the next task, and the pool still ends.
    @Test(timeout = 20000)
    public void workerPoolOutlivesAFailingTaskAndEnds() throws Exception {
        TaskQueue work = new TaskQueue("request", 4, 0, 100);
        TaskQueue done = new TaskQueue("runnable", 4, 0, 100);
        WorkerPool pool = new WorkerPool(1, 1, 0, 60, work, done);
        pool.startWorkers();
        work.put(() -> { throw new IllegalStateException("task failed"); });
        CountDownLatch ran = new CountDownLatch(1);
        work.put(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        pool.shutdown();
        pool.awaitTermination();
    }
}
