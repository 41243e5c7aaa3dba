package com.zenvoto.ecommon.util;

/**
 * Runnable together with stop functionality. <code>stop()</code> is generally used together with
 * a volatile boolean to signal the Threads run method to finish.
 */
public interface StopableRunnable extends Runnable{

    /**
     * Asks run() to finish, usually by clearing a volatile flag.
     */
    @SuppressWarnings("javadoc")
    void stop();
}
