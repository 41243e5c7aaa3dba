package com.zenvoto.ecommon.concurrent;

/**
 * allows to write multithreaded code based on runnable instances but with InterruptedException support
 */
public interface Interruptable
{
    /**
     * equivalent to {@link Runnable#run() Runnable.run()} method, with InterruptedException support
     * @throws InterruptedException when thread has been interrupted
     */
    void run() throws InterruptedException;
}
