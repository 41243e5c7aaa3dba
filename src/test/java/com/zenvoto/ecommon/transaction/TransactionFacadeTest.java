/*
 * Verifies that TransactionFacade commits when the wrapped Runnable returns and rolls back when it
 * throws, observing the outcome through a Synchronization that the Runnable registers with the
 * transaction the facade began. For each failure, a runtime exception or an Error, the same
 * throwable must come back out of execute, and no transaction may remain associated with the
 * thread afterwards.
 */
package com.zenvoto.ecommon.transaction;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.fail;

import javax.transaction.Status;
import javax.transaction.Synchronization;

import org.testng.annotations.Test;

/**
 * Commit and rollback paths of TransactionFacade, seen by a Synchronization that the runnable
 * registers with its transaction.
 */
public class TransactionFacadeTest {

	@Test
	public void commitsWhenTheRunnableReturns() throws Throwable {
		// One-element array so that the anonymous Synchronization can write the completion status
		// back.
		int[] status = { -1 };
		new TransactionFacade(registering(status, null)).execute();
		assertEquals(status[0], Status.STATUS_COMMITTED);
	}

	@Test
	public void rollsBackAndRethrowsWhenTheRunnableFails() throws Throwable {
		Throwable[] failures = { new RuntimeException("worker fails"), new IllegalStateException("worker fails"),
				new AssertionError("worker fails") };
		for (Throwable failure : failures) {
			int[] status = { -1 };
			try {
				new TransactionFacade(registering(status, failure)).execute();
				fail("execute did not rethrow " + failure);
			} catch (Throwable e) {
				assertSame(e, failure);
			}
			assertEquals(status[0], Status.STATUS_ROLLEDBACK, failure.toString());
			assertEquals(TransactionFacade.getTransactionManager().getStatus(), Status.STATUS_NO_TRANSACTION);
		}
	}

	private static Runnable registering(final int[] status, final Throwable failure) {
		return new Runnable() {
			public void run() {
				try {
					TransactionFacade.getTransactionManager().getTransaction().registerSynchronization(new Synchronization() {
						public void beforeCompletion() {
						}

						public void afterCompletion(int completed) {
							status[0] = completed;
						}
					});
				} catch (Exception e) {
					// Checked registration failures are wrapped so they can leave run, which
					// cannot declare them.
					throw new IllegalArgumentException(e);
				}
				// Errors are rethrown as they are; any other non-null failure is cast to
				// RuntimeException, which holds for every entry in the failures array.
				if (failure instanceof Error)
					throw (Error) failure;
				if (failure != null)
					throw (RuntimeException) failure;
			}
		};
	}
}
