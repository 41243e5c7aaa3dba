/*
 * Tests the Threads helpers that sleep and await executor termination without throwing on
 * interruption, and the helper that runs a task on its own thread while swallowing its runtime
 * exception. FailingTask counts its runs and throws on every run. The second test replaces the
 * default uncaught exception handler while it runs, so any exception escaping the thread would be
 * recorded.
 */
package com.zenvoto.ecommon.concurrent;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.zenvoto.ecommon.exceptions.Exceptions;
import com.zenvoto.ecommon.exceptions.handling.HandleExceptions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.testng.annotations.Test;

public class ThreadsTest {

	@HandleExceptions(scenario = Exceptions.SCENARIO_RUNTIME_DEFAULT_NAME, handledClass = RuntimeException.class, thrownClass = RuntimeException.class)
	public static class FailingTask implements Runnable {
		/**
		 * Atomic because run executes on another thread than the assertions that read the count.
		 */
		final AtomicInteger runs = new AtomicInteger();

		public void run() {
			runs.incrementAndGet();
			throw new IllegalStateException("task failed");
		}
	}

	@Test
	public void sleepAndAwaitSwallowInterruption() {
		long start = System.currentTimeMillis();
		// The pending interrupt makes the 5000 ms sleep end at once, and the check against 4000 ms
		// shows it returned early. Thread.interrupted then returning false shows the flag is no
		// longer set.
		Thread.currentThread().interrupt();
		Threads.sleepSilently(5000);
		assertTrue(System.currentTimeMillis() - start < 4000, "an interrupted sleep returns early");
		assertFalse(Thread.interrupted());

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(new Runnable() {
			public void run() {
				Threads.sleepSilently(50);
			}
		});
		executor.shutdown();
		// shutdown has to come before the wait, or the executor never terminates and the wait only
		// ends at its timeout.
		Threads.awaitTerminationSilently(executor, 5, TimeUnit.SECONDS);
		assertTrue(executor.isTerminated());
	}

	@Test
	public void asynchronousRunIgnoresRuntimeExceptions() throws Exception {
		final AtomicReference<Throwable> uncaught = new AtomicReference<Throwable>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				uncaught.set(e);
			}
		});
		try {
			FailingTask task = new FailingTask();
			Thread thread = Threads.runAsynchronouslyIgnoringRTEs(task);
			assertTrue(thread.getName().endsWith("_ignoringRTEs"));
			thread.join(5000);
			assertFalse(thread.isAlive());
			assertEquals(task.runs.get(), 1);
			// One run and nothing reaching the default handler show that the IllegalStateException
			// was caught inside the thread.
			assertNull(uncaught.get());
		}
		finally {
			// Restores the previous handler so that other tests are unaffected.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
