package com.zenvoto.ecommon.concurrent;

import com.zenvoto.ecommon.exceptions.Exceptions;
import com.zenvoto.ecommon.util.Classes;
import com.zenvoto.ecommon.util.ReflectionsHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Threads
{

    /**
     * Adapts an Interruptable to Runnable. After an interruption the caller sees a normal return
     * with no exception.
     */
    static class SilentlyInterruptableRunnable implements Runnable
    {
        private Interruptable interruptable;

        public SilentlyInterruptableRunnable(Interruptable interruptable)
        {
            this.interruptable = interruptable;
        }

        public void run()
        {
            try
            {
                interruptable.run();
            }
            catch (InterruptedException e)
            {
                // The logger is resolved only after an interruption. It is named after the first
                // caller outside this class and Threads, so the message appears under the calling
                // class's log category.
                final Log log = LogFactory.getLog(ReflectionsHelper.getCallerNotIn(SilentlyInterruptableRunnable.class, Threads.class).getClassName());
                if (log.isDebugEnabled())
                {
                    log.trace("current thread " + Thread.currentThread() + "has been interrupted: " + e.getMessage());
                }
            }
        }
    }

    /**
     * runs an Interruptable instance within an InterruptedException catcher that swallows such exceptions
     * @param interruptable object to run
     */
    public static void runInterruptableSilently(Interruptable interruptable)
    {
        // Runs synchronously on the calling thread; no new thread is started.
        new SilentlyInterruptableRunnable(interruptable).run();
    }

    /**
     * wraps a call to {@link Thread#sleep(long) Thread.sleep()}, swallowing InterrupedException
     * @param millis time in milliseconds the thread shall sleep
     */
    public static void sleepSilently(final int millis)
    {
        runInterruptableSilently(new Interruptable()
        {
            public void run() throws InterruptedException
            {
                // An interrupted sleep returns early, before millis have passed.
                Thread.sleep(millis);
            }
        });
    }
    
    /**
     * wraps a call to {@link ExecutorService#awaitTermination(long, TimeUnit) awaitTermination()}, swallowing InterrupedException
     * @param executors ExecutorService object to run awaitTermination()'s method
     * @param timeOut timeout for awaitTermination()'s method
     * @param timeUnit time unit for awaitTermination()'s method
     */
    public static void awaitTerminationSilently(final ExecutorService executors, final int timeOut, final TimeUnit timeUnit)
    {
        runInterruptableSilently(new Interruptable()
        {
            public void run() throws InterruptedException
            {
                // The boolean result of awaitTermination is dropped, so this returns the same way
                // whether or not the executor terminated within the timeout.
                executors.awaitTermination(timeOut, timeUnit);
            }
        });
    }
    
    /**
     * runs a {@link Runnable} asynchronously, swallowing all RuntimeException errors thrown.
     * <p> the thread has been started when this method returns
     * @param runnable runnable instance to execute
     * @return the Thread instance that has been started
     */
    public static Thread runAsynchronouslyIgnoringRTEs(Runnable runnable)
    {
        // The wrapper receives the first calling class outside Threads, not Threads itself.
        Class<?> caller = Classes.forName(ReflectionsHelper.getCallerNotIn(Threads.class).getClassName());
        runnable = Exceptions.getRunnableIgnoringRuntimeExceptions(runnable, caller);
        final Thread th = new Thread(runnable);
        // The suffix marks the thread in dumps; for example, "Thread-3" becomes
        // "Thread-3_ignoringRTEs".
        th.setName(th.getName() + "_ignoringRTEs");
        // The thread is already started on return, so the caller can join or interrupt it.
        th.start();
        return th;
    }
}
