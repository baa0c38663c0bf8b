package com.fenmeria.install4j.environment;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A runnable that a {@link DelayedExecutor} runs after a delay.
 */
public final class DelayedTask
        implements Runnable
{
    private final ScheduledExecutorService executor;

    private final Runnable runnable;

    /** The run not yet started, or null. */
    private ScheduledFuture pending;

    /** Counts the schedule calls, so a run ending while a newer one waits does not finish the task. */
    private int scheduled;

    private boolean finished;

    DelayedTask(final ScheduledExecutorService executor, final Runnable runnable, final boolean finished)
    {
        this.executor = executor;
        this.runnable = runnable;
        this.finished = finished;
    }

    /**
     * Runs the task after <i>millis</i>; a pending run is moved, not doubled.
     */
    public synchronized void schedule(final int millis)
    {
        if (pending != null)
            pending.cancel(false);
        pending = executor.schedule(this, millis, TimeUnit.MILLISECONDS);
        scheduled++;
        finished = false;
    }

    /**
     * Waits until the scheduled run has finished, at most <i>millis</i>.
     */
    public synchronized void waitFor(final long millis)
            throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        long left = millis;
        while (!finished && left > 0)
        {
            wait(left);
            left = end - System.currentTimeMillis();
        }
    }

    public void run()
    {
        int run;
        synchronized (this)
        {
            run = scheduled;
        }
        try
        {
            runnable.run();
        }
        finally
        {
            synchronized (this)
            {
                if (run == scheduled)
                {
                    finished = true;
                    notifyAll();
                }
            }
        }
    }
}
