/*
 * Runs one background thread per registered producer, and each thread repeatedly asks its producer
 * for a Runnable and runs it on itself, either through TransactionFacade or directly. Lifecycle
 * methods are synchronized and guarded by flags, and create also starts the service the first
 * time. Worker threads read the volatile started and paused flags without locking. The threads
 * list is built in producers order so that indexes match. The instance registers itself as a
 * producer when a subclass overrides getWorkerThread.
 */
package com.zenvoto.ecommon.ejb;

import com.zenvoto.ecommon.transaction.TransactionFacade;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class WorkerThreadMBean<TH extends Runnable> extends WorkerThreadProducerDefaults<TH>
implements WorkerThreadService {

    // fields

    private boolean autostart = true;

    /**
     * Changed only inside the synchronized lifecycle methods; paused and started are volatile
     * because every worker reads them in its loop.
     */
    private boolean created = false;
    private volatile boolean paused = false;
    private volatile boolean started = false;

    private static final Log logger = LogFactory.getLog(WorkerThreadMBean.class);

    /**
     * SimpleDateFormat is not thread-safe, so workers lock on SDF while formatting.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Index i here matches index i in threads, which getNextRunDate relies on.
     */
    private List<WorkerThreadProducer> producers = new ArrayList<WorkerThreadProducer>();
    /**
     * Null until the first start, then replaced by a new list on every start.
     */
    private volatile List<WorkerThread> threads;

    /**
     * Registers this instance as a producer only if an inheritor has
     * overridden {@link #getWorkerThread(Runnable) getWorkerThread}.
     */
    @SuppressWarnings("unchecked")
    public WorkerThreadMBean() {
        try {
            // The parameter type is Runnable because TH erases to it. When a subclass declares the
            // method, this instance becomes the first producer, ahead of any added later.
            Method m = getClass().getMethod("getWorkerThread", Runnable.class);
            if ( !m.getDeclaringClass().equals( WorkerThreadMBean.class ) )
                producers.add(this);
        } catch (Exception e) {
            // A reflection failure is logged, not thrown, and the instance is then not registered
            // as a producer.
            logger.error("we are implementing this method - should never occure", new AssertionError());
        }
    }

    /**
     * When executing a {@link #getWorkerThread(Runnable) workerThread} and it returns a
     * <code>null</code> value, the workerThread will sleep for sleeptime till the next call
     * even if you call {@link #setDontSleepUntilNull(boolean) setDontSleepUntilNull(true)}
     */
    public WorkerThreadMBean(boolean dontSleepUntilNull) {
        this();
        this.setDontSleepUntilNull(dontSleepUntilNull);
    }

    /**
     *
     * @param sleeptime
     * the time the workerThread should sleep until the current workerThread is finished and
     * the next will be called.
     *
     * default sleeptime is 500 ms
     */
    public WorkerThreadMBean(long sleeptime) {
        this();
        this.setSleepTime(sleeptime);
    }

    /**
     *
     * @param delay to wait after initialisation before calling {@link #getWorkerThread(Runnable) getWorkerThread()}
     * @param sleeptime the time to sleep between calls
     */
    public WorkerThreadMBean(long delay, long sleeptime) {
        this();
        this.setSleepTime(sleeptime);
        // The delay applies once per thread, before its first call, and sleeptime applies between
        // calls.
        this.setDelay(delay);
    }

    /**
     *
     * @param producers instances supplying WorkerThreads to be run.
     */
    @Deprecated
    public WorkerThreadMBean(List<WorkerThreadProducer> producers) {
        // this() may already have registered the instance itself, in which case it runs alongside
        // the listed producers.
        this();
        this.producers.addAll(producers);
    }

    /* Override to supply workers; the default supplies none */
    public TH getWorkerThread(TH runnable) {
        // A null result makes the worker sleep sleepTime before asking again.
        return null;
    }

    public final synchronized void addWorkerThreadProducer(WorkerThreadProducer producer) {
        // Ignored while started, so a producer added then gets no thread until the service is
        // stopped and started again.
        if ( ! started )
            this.producers.add(producer);
    }

    public final synchronized Date getNextRunDate(WorkerThreadProducer producer) {
        if ( producer != null ) {
            int idx = producers.indexOf(producer);
            // Null before the first start, when threads is null. producers.indexOf uses equals.
            if ( idx != -1 && threads != null )
                return threads.get(idx).getNextRunDate();
        }
        return null;
    }

    public final synchronized void create() throws Exception {
        if ( ! created ) {
            // The hook runs before created is set, so if it throws, created stays false and a
            // later create retries.
            this.initOnCreate();
            created = true;
            if (autostart) {
                this.start();
                // Cleared after the first start, so a create that follows destroy does not start
                // the service again.
                autostart = false;
            }
            logger.info("creating done.");
        }
    }

    public final synchronized void start() throws Exception {
        if ( ! started ) {
            if ( ! created ) {
                logger.warn("Did not exist. Creating before starting.");
                // On the first call, with autostart still true, create re-enters start. The lock
                // is reentrant, so that nested call proceeds.
                this.create();
                // With autostart set, create has already started the service.
                if ( started )
                    return;
            }
            // If the hook throws, started stays false and no threads are made.
            this.initOnStart();
            started = true;

            // Threads are made in producers order and each one starts before it is added. Its run
            // loop already sees started as true.
            threads = new ArrayList<WorkerThread>();
            for ( WorkerThreadProducer<TH> producer : producers ) {
                WorkerThread th = new WorkerThread(producer);
                th.start();
                threads.add(th);
            }
        }
        logger.info("started.");
    }

    public final synchronized void stop() {
        if ( started ) {
            // Runs while started is still true, so workers may still be running tasks during this
            // hook.
            this.closeOnStop();
            started = false;
            // Threads are not joined. Each one exits once it sees it is stopped: within about a
            // second if sleeping, or after its current worker finishes, even if started again.
            Iterator<WorkerThread> iterator = threads.iterator();

            while ( iterator.hasNext() ) {
                WorkerThread th = iterator.next();
                // stopped ends this thread's loop for good. interrupt breaks a one-second sleep
                // step, and a task running on this thread sees the interrupt status.
                th.stopped = true;
                th.interrupt();
                logger.debug("Interrupted workerthread.");
            }
        }
    }

    public final synchronized void destroy() throws Exception {
        if ( created ) {
            if ( started ) {
                logger.warn("Is started. Stopping service.");
                // Called under the same lock, so closeOnStop runs before closeOnDestroy.
                this.stop();
            }
            this.closeOnDestroy();
            created = false;
            logger.info("destroying");
        }
    }

    public final synchronized void pause() throws Exception {
        if ( ! paused ) {
            // If the hook throws, paused stays false. Workers check paused before each call, so a
            // task already running finishes first.
            this.doOnPause();
            paused = true;
            logger.info("paused.");
        }
    }

    public final synchronized void resume() throws Exception {
        if ( paused ) {
            this.doOnResume();
            paused = false;
            logger.info("resumed.");
        }
    }

    public final boolean isCreated() {
        return created;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final boolean isStarted() {
        return started;
    }

    /**
     * The hooks do nothing by default. Each runs inside its synchronized lifecycle method, before
     * the matching flag changes.
     */
    protected void initOnStart() {
    }

    protected void initOnCreate() {
    }

    protected void closeOnDestroy() {
    }

    protected void closeOnStop() {
    }

    protected void doOnPause() {
    }

    protected void doOnResume() {
    }

    /**
     * Tasks run one at a time on this thread, so a slow task delays the next call to its producer.
     */
    private class WorkerThread extends Thread {
        private WorkerThreadProducer<TH> producer;
        /**
         * Passed back to the producer on each call; it starts as null, and a null result is stored
         * here too.
         */
        private TH currentWorker;

        /**
         * Set at construction to now plus the delay, then reset at every sleep; getNextRunDate
         * reads it.
         */
        private Date nextRunAt;
        private volatile boolean stopped = false;

        public WorkerThread(WorkerThreadProducer<TH> producer) {
            // Named after the service's runtime class, so all of its worker threads share one
            // name.
            super(WorkerThreadMBean.this.getClass().getName());
            this.producer = producer;
            setAndGetNextRunDate(producer.getDelay());
        }

        public Date getNextRunDate() {
            return nextRunAt;
        }

        private Date setAndGetNextRunDate(long millis) {
            this.nextRunAt = new Date(System.currentTimeMillis() + millis);
            return nextRunAt;
        }

        public void run () {
            boolean gotNull = false;

            // With a delay of 0 the target time is now, and the sleep loop exits at once.
            this.sleepUntilNextRun(this.producer.getDelay());
            while ( started && ! stopped ) {
                if ( ! paused ) {
                    try {
                            currentWorker = producer.getWorkerThread(currentWorker);
                            if ( currentWorker != null ) {
                                gotNull = false;
                                if (producer.isInsideTransaction()) {
                                    TransactionFacade facade = new TransactionFacade(currentWorker);
                                    facade.execute();
                                } else {
                                    /* runs the worker synchronously on this thread, outside a transaction */
                                    new Thread(currentWorker).run();
                                }

                            } else gotNull = true;
                    } catch (Throwable th) {
                        // Any Throwable, Errors included, is logged and the loop goes on. gotNull
                        // keeps its earlier value, so whether a failing pass sleeps depends on the
                        // previous result.
                        logger.error("Error on performing task!", th);
                    }
                }
                // Example: with dontSleepUntilNull true and sleepTime 500, tasks run back to back
                // until the producer returns null, then the thread waits. With it false, the
                // thread waits after every pass.
                if ( gotNull || !this.producer.isDontSleepUntilNull() ) {
                    this.sleepUntilNextRun(this.producer.getSleepTime());
                }
            }
            logger.info("service was stopped, killing " + this.producer.getClass().getName());
        }


        private void sleepUntilNextRun(long millis) {
            Date nextD = this.setAndGetNextRunDate(millis);
            long next = nextD.getTime();
            long time = System.currentTimeMillis();
            // Sleeps in one-second steps, so a 500 ms wait actually lasts about 1000 ms; a wait of
            // 0 or less skips the loop.
            while ( System.currentTimeMillis() < next) {
                // An interrupt ends only the current one-second step, and the loop goes on until
                // the time passes or the stop check returns.
                try {
                    this.sleep(1000);
                    // Returns early once the service stops or this thread is marked stopped, so a
                    // stop takes effect within about a second.
                    if ( started && ! stopped ) {
                        // During a long sleep this logs at most about once every five minutes
                        // (300000 ms), showing the planned wake time.
                        if (logger.isDebugEnabled() && (System.currentTimeMillis() - time) > 1000*60*5) {
                            synchronized (SDF) {
                                logger.debug("service "+ this.producer.getClass().getName() +" is sleeping up to " + SDF.format(nextD));
                            }
                            time = System.currentTimeMillis();
                        }
                    } else {
                        return;
                    }
                } catch (InterruptedException ie) {
                }
            }
        }
    }
}
