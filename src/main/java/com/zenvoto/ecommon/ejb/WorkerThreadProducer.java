/*
 * Supplies tasks to a worker thread, along with the timing and transaction settings that the
 * thread uses between and around them.
 */
package com.zenvoto.ecommon.ejb;

public interface WorkerThreadProducer<TH extends Runnable> {
    public TH getWorkerThread( TH previosWorkerThread );
    public long getSleepTime();
    public long getDelay();
    public boolean isDontSleepUntilNull();

    public boolean isInsideTransaction();
}
