package com.zenvoto.ecommon.examples;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

import com.zenvoto.ecommon.ejb.WorkerThreadMBean;
import com.zenvoto.ecommon.transaction.TransactionFacade;

/**
 * Example: plays the application server's part for a WorkerThreadMBean service. It creates the
 * service (which starts it), lets it run three workers, each inside a transaction, then stops and
 * destroys it.
 */
public class RunWorkerService {

	public static void main(String[] args) throws Exception {
		final int workers = 3;
		final CountDownLatch done = new CountDownLatch(workers);
		final TransactionManager tm = TransactionFacade.getTransactionManager();
		WorkerThreadMBean<Runnable> service = new WorkerThreadMBean<Runnable>(true) {
			private int handedOut = 0;

			public Runnable getWorkerThread(Runnable previous) {
				if (handedOut == workers)
					return null;
				final int number = ++handedOut;
				return new Runnable() {
					public void run() {
						try {
							System.out.println("worker " + number + " runs in " + tm.getTransaction()
									+ ", active: " + (tm.getStatus() == Status.STATUS_ACTIVE));
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						done.countDown();
					}
				};
			}
		};
		service.create();
		done.await(30, TimeUnit.SECONDS);
		service.stop();
		service.destroy();
		System.out.println("service stopped: started " + service.isStarted() + ", created " + service.isCreated());
	}
}
