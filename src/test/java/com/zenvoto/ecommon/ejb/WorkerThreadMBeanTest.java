/*
 * Drives WorkerThreadMBean through create, start, pause, resume, stop and destroy, as an
 * application server would. Workers come from the service's own getWorkerThread and from any added
 * producers. The Counting producer records how often it is asked for a worker, which threads ask,
 * and whether each worker ran inside an active transaction, read through TransactionFacade. The
 * tests poll these counters with waitFor instead of fixed waits and always call destroy in finally
 * so no thread outlives a test.
 */
package com.zenvoto.ecommon.ejb;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.zenvoto.ecommon.transaction.TransactionFacade;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.transaction.Status;

import org.testng.annotations.Test;

/**
 * The service's lifecycle as the application server drives it, and its worker threads.
 */
public class WorkerThreadMBeanTest {

    /** Hands out a worker on each call; counts calls and workers run inside a transaction. */
    static class Counting extends WorkerThreadProducerDefaults<Runnable> {
        /**
         * Bumped once per request for a worker. inTransaction is bumped only by workers that find
         * the transaction active.
         */
        final AtomicInteger calls = new AtomicInteger();
        final AtomicInteger inTransaction = new AtomicInteger();
        /**
         * A concurrent set, since the service's threads add themselves while the test thread reads
         * it.
         */
        final Set<Thread> threads = ConcurrentHashMap.<Thread>newKeySet();

        public Runnable getWorkerThread(Runnable previous) {
            calls.incrementAndGet();
            threads.add(Thread.currentThread());
            return new Runnable() {
                public void run() {
                    if (status() == Status.STATUS_ACTIVE)
                        inTransaction.incrementAndGet();
                }
            };
        }
    }

    @Test
    public void runsWorkersOfEachProducerUntilStopped() throws Exception {
        final Counting own = new Counting();
        // The service's own worker comes from own, and other joins as a second producer with a
        // 60000 sleep. The checks below compare the next run dates against now plus 30000, so each
        // producer keeps its own schedule.
        WorkerThreadMBean<Runnable> service = new WorkerThreadMBean<Runnable>() {
            public Runnable getWorkerThread(Runnable previous) {
                return own.getWorkerThread(previous);
            }
        };
        Counting other = new Counting();
        other.setSleepTime(60000);
        service.addWorkerThreadProducer(other);
        service.create();
        try {
            waitFor(own.inTransaction, 1);
            waitFor(other.inTransaction, 1);
            // A second call from own shows the service asked again after the first worker
            // finished.
            waitFor(own.calls, 2);
            long now = System.currentTimeMillis();
            assertTrue(service.getNextRunDate(service).getTime() < now + 30000);
            assertTrue(service.getNextRunDate(other).getTime() > now + 30000);
            // A producer that was never added has no next run date.
            assertNull(service.getNextRunDate(new Counting()));

            service.pause();
            // The 500 ms sleep lets a request already under way finish, so no call is counted
            // after paused is read.
            Thread.sleep(500);
            int paused = own.calls.get();
            Thread.sleep(2000);
            assertEquals(own.calls.get(), paused);
            service.resume();
            waitFor(own.calls, paused + 1);

            service.stop();
            // Each thread gets up to 5 s to end after stop. The isAlive checks then show the
            // threads really stopped.
            for (Thread th : own.threads)
                th.join(5000);
            for (Thread th : other.threads)
                th.join(5000);
            assertFalse(own.threads.iterator().next().isAlive());
            assertFalse(other.threads.iterator().next().isAlive());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void keepsRunningAfterAWorkerOutsideATransactionThrows() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        final AtomicInteger withoutTransaction = new AtomicInteger();
        WorkerThreadMBean<Runnable> service = new WorkerThreadMBean<Runnable>() {
            public Runnable getWorkerThread(Runnable previous) {
                // Only the first worker throws. A later call shows the service survived the
                // exception.
                final boolean first = calls.incrementAndGet() == 1;
                return new Runnable() {
                    public void run() {
                        if (first)
                            throw new RuntimeException("worker fails");
                        if (status() == Status.STATUS_NO_TRANSACTION)
                            withoutTransaction.incrementAndGet();
                    }
                };
            }
        };
        // With this off, workers must see STATUS_NO_TRANSACTION.
        service.setInsideTransaction(false);
        service.create();
        try {
            waitFor(withoutTransaction, 1);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void startBeforeCreateOrRestartRunsOneThreadPerProducer() throws Exception {
        final AtomicInteger starts = new AtomicInteger();
        final CountDownLatch release = new CountDownLatch(1);
        // Each worker blocks until release, so a worker is still running when the service is
        // stopped and started again.
        final Counting own = new Counting() {
            public Runnable getWorkerThread(Runnable previous) {
                super.getWorkerThread(previous);
                return new Runnable() {
                    public void run() {
                        // stop interrupts the worker; it runs on until released
                        while (release.getCount() > 0) {
                            try {
                                release.await();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                };
            }
        };
        WorkerThreadMBean<Runnable> service = new WorkerThreadMBean<Runnable>() {
            public Runnable getWorkerThread(Runnable previous) {
                return own.getWorkerThread(previous);
            }

            protected void initOnStart() {
                starts.incrementAndGet();
            }
        };
        service.start();
        try {
            waitFor(own.calls, 1);
            Thread.sleep(500);
            // start without create calls initOnStart once and starts one thread for the service's
            // only producer.
            assertEquals(starts.get(), 1);
            assertEquals(own.threads.size(), 1);

            // restarted while a worker runs: the old thread ends once its worker returns
            Thread first = own.threads.iterator().next();
            service.stop();
            service.start();
            release.countDown();
            first.join(5000);
            assertFalse(first.isAlive());
            // Three calls means the single new thread has asked once, finished that worker after
            // release, and asked again. The size of two counts the old thread and that one new
            // thread.
            waitFor(own.calls, 3);
            assertEquals(own.threads.size(), 2);
        } finally {
            // Releasing again here ends any worker still blocked if an assertion above failed.
            release.countDown();
            service.destroy();
        }
    }

    /**
     * Wraps the checked exceptions of getStatus so the Runnable bodies can call it.
     */
    private static int status() {
        try {
            return TransactionFacade.getTransactionManager().getStatus();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void waitFor(AtomicInteger count, int atLeast) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 s, stopping early once the count is reached.
        for (int i = 0; i < 100 && count.get() < atLeast; i++)
            Thread.sleep(100);
        assertTrue(count.get() >= atLeast, "count " + count.get() + " < " + atLeast);
    }
}
