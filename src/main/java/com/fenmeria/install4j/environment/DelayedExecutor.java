package com.fenmeria.install4j.environment;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * Runs {@link DelayedTask}s after their delay on one daemon worker thread.
 */
public final class DelayedExecutor
{
    /** The worker thread starts with the first scheduled run. */
    private final ScheduledThreadPoolExecutor executor;

    /** Set once the JVM has begun to shut down. */
    private volatile boolean disabled;

    /**
     * @param name the name of the worker thread.
     */
    public DelayedExecutor(final String name)
    {
        executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory()
        {
            public Thread newThread(final Runnable r)
            {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        });
        // Moving a run cancels the pending one; this drops it from the queue at once.
        executor.setRemoveOnCancelPolicy(true);
        Runtime.getRuntime().addShutdownHook(new Thread(name + " Shutdown")
        {
            public void run()
            {
                disabled = true;
            }
        });
    }

    /**
     * Creates a task for <i>runnable</i>, not yet scheduled.
     *
     * @param finished true if {@link DelayedTask#waitFor(long)} returns at once until the task
     *                 is first scheduled.
     */
    public DelayedTask createTask(final Runnable runnable, final boolean finished)
    {
        return new DelayedTask(executor, runnable, finished);
    }

    /**
     * Returns true once the JVM has begun to shut down.
     */
    public boolean isDisabled()
    {
        return disabled;
    }
}
