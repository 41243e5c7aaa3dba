/*
 * Default producer settings: 500 ms between calls, no initial delay, a sleep after every task, and
 * tasks run inside a transaction. The setters store any value unchecked.
 */
package com.zenvoto.ecommon.ejb;

public abstract class WorkerThreadProducerDefaults<TH extends Runnable> implements WorkerThreadProducer<TH> {

    private boolean     dontSleepUntilNull = false;
    /**
     * Milliseconds. Values from 1 to 1000 behave like about one second because the worker sleeps
     * in whole seconds.
     */
    private long         sleepTime    = 500;
    private long         delay        = 0;
    
    /**
     * When true, the worker runs each task through TransactionFacade; when false, it calls the
     * task's run directly on its own thread.
     */
    private boolean      insideTransaction = true;
    
    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }

    public void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    public long getSleepTime() {
        return sleepTime;
    }

    public void setDontSleepUntilNull(boolean dontSleepUntilNull) {
        this.dontSleepUntilNull = dontSleepUntilNull;
    }

    public boolean isDontSleepUntilNull() {
        return this.dontSleepUntilNull;
    }
    
    public void setInsideTransaction(boolean insideTransaction) {
    	this.insideTransaction = insideTransaction;
    }
    
    public boolean isInsideTransaction() {
    	return insideTransaction;
    }
}
