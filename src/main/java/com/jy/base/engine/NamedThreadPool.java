/*
 * Builds executors whose worker threads are renamed before each task to show the pool name, a
 * running counter and the task's identity. newPool pairs a core size capped at six with an
 * unbounded maximum and a SynchronousQueue. Submissions therefore never queue: each one either
 * takes an idle thread or starts a new one. Threads beyond the core size end after 60 idle
 * seconds.
 */
package com.jy.base.engine;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link ThreadPoolExecutor} with named threads.
 */
public class NamedThreadPool extends ThreadPoolExecutor {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String poolName;

    public NamedThreadPool(String name, int coreSize, int maxSize, BlockingQueue<Runnable> workQueue,
                              boolean useDaemonThreads) {
        super(coreSize, maxSize, 60L, TimeUnit.SECONDS, workQueue, new DaemonThreadFactory(useDaemonThreads));
        this.poolName = name;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        String runnableName = null;
        if (r instanceof Thread) {
            runnableName = ((Thread) r).getName();
        }
        // The counter advances per task, not per thread. For example, the third task in pool
        // App-Engine that is not a Thread runs on a thread named App-Engine-thread-3-@ followed by
        // the task's hash code.
        t.setName(poolName + "-thread-" + threadNumber.getAndIncrement()
                + "-" + (runnableName == null ? "@" + r.hashCode() : runnableName));
    }

    public static ExecutorService newPool(String name, boolean daemon) {
        // For example, 2 CPUs give 4 core threads, while 3 or more CPUs give 6.
        int sz = Math.min(CPU_COUNT * 2, 6);
        // The wrapper hides the ThreadPoolExecutor setters, so callers cannot reconfigure the
        // pool.
        return Executors.unconfigurableExecutorService(
                new NamedThreadPool(name, sz, Integer.MAX_VALUE, new SynchronousQueue<Runnable>(), daemon));
    }

    private static final class DaemonThreadFactory implements ThreadFactory {
        private final boolean daemon;

        public DaemonThreadFactory(boolean daemon) {
            this.daemon = daemon;
        }

        @Override
        public Thread newThread(final Runnable r) {
            final Thread t = new Thread(r);
            // Every worker runs at maximum priority. Daemon status follows the flag; AppEngine
            // passes false, so its threads keep the JVM alive.
            t.setPriority(Thread.MAX_PRIORITY);
            t.setDaemon(daemon);
            return t;
        }
    }
}
