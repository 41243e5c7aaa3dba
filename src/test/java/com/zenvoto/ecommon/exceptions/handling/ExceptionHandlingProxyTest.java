/*
 * Checks exception handling through proxies and handler pools. Handlers are looked up by scenario
 * names given in HandleExceptions annotations, and a name without a handler falls back to its
 * shorter dotted prefixes. An internal pool keys its scenarios under the client's class name and
 * can take over the handlers of another pool or plain object. Exceptions with no matching handler
 * reach the caller unchanged. The last test covers the Exceptions helpers for stack-trace text and
 * for running a task while ignoring its runtime exceptions.
 */
package com.zenvoto.ecommon.exceptions.handling;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertSame;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.fail;

import com.zenvoto.ecommon.exceptions.Exceptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.testng.annotations.Test;

public class ExceptionHandlingProxyTest {

	public interface Service {
		String read(String name) throws IOException;

		String write(String name);
	}

	/**
	 * The class-level scenario shop applies to methods without their own annotation, here write.
	 */
	@HandleExceptions(scenario = "shop")
	public static class ShopService implements Service {
		/**
		 * read has its own scenario, shop.read.io, which handles IOException only.
		 */
		@HandleExceptions(scenario = "shop.read.io", handledClass = IOException.class)
		public String read(String name) throws IOException {
			throw new IOException("cannot read " + name);
		}

		public String write(String name) {
			throw new IllegalStateException("cannot write " + name);
		}
	}

	/**
	 * FailingTask is annotated with the default runtime scenario, handling and throwing
	 * RuntimeException.
	 */
	@HandleExceptions(scenario = Exceptions.SCENARIO_RUNTIME_DEFAULT_NAME, handledClass = RuntimeException.class, thrownClass = RuntimeException.class)
	public static class FailingTask implements Runnable {
		int runs;

		public void run() {
			runs++;
			throw new IllegalStateException("task failed");
		}
	}

	@Test
	public void methodScenarioIsHandledThroughShorterName() throws Exception {
		final List<Exception> handled = new ArrayList<Exception>();
		// The proxy implements ExceptionHandling as well as Service, which the cast below relies
		// on.
		Service proxy = ExceptionHandlingProxy.getInstance(new ShopService(), Service.class);
		((ExceptionHandling) proxy).registerExceptionHandler(
				ExceptionScenario.getInstanceWithHandledException("shop.read", IOException.class),
				new ExceptionHandler<IOException, Exception>() {
					public void handleException(IOException e) {
						handled.add(e);
					}
				});

		// The handler is registered under shop.read and reached from shop.read.io through the
		// shorter name. It swallows the exception, so read returns null instead of throwing.
		assertNull(proxy.read("a.txt"));
		assertEquals(handled.size(), 1);
		assertEquals(handled.get(0).getMessage(), "cannot read a.txt");
	}

	@Test
	public void classScenarioHandlerMayThrowAndUnhandledExceptionsAreRethrown() throws Exception {
		Service proxy = ExceptionHandlingProxy.getInstance(new ShopService(), Service.class);
		try {
			// No handler is registered yet, so the original IllegalStateException comes through.
			proxy.write("x");
			fail("no handler: rethrown");
		}
		catch (IllegalStateException e) {
			assertEquals(e.getMessage(), "cannot write x");
		}

		ExceptionHandlingProxy.getExceptionHandling(proxy).registerExceptionHandler(
				ExceptionScenario.getInstance("shop", Exception.class, Exception.class),
				new ExceptionHandler<Exception, Exception>() {
					public void handleException(Exception e) {
						throw new UnsupportedOperationException("wrapped", e);
					}
				});
		try {
			// The shop handler now catches the write failure and throws its own exception, which
			// replaces the original while keeping it as cause.
			proxy.write("y");
			fail("the handler throws");
		}
		catch (UnsupportedOperationException e) {
			assertEquals(e.getCause().getMessage(), "cannot write y");
		}
		// the method's own scenario handles IOException only and has no handler of its own
		try {
			proxy.read("b");
			fail("no handler for shop.read.io or its prefixes");
		}
		catch (IOException e) {
			// The original IOException reaches the caller unchanged.
			assertEquals(e.getMessage(), "cannot read b");
		}
	}

	@Test
	public void internalPoolPrefixesScenariosWithTheClientClass() {
		ExceptionHandler<Exception, Exception> handler = new ExceptionHandler<Exception, Exception>() {
			public void handleException(Exception e) {
			}
		};
		ExceptionScenario<Exception, Exception> login = ExceptionScenario.getInstance("login", Exception.class, Exception.class);
		InternalExceptionHandlerPool pool = new InternalExceptionHandlerPool(new StringBuilder());
		pool.registerExceptionHandler(login, handler);

		// The pool stores login under its client's class name, java.lang.StringBuilder.login.
		assertTrue(pool.getExceptionHandlers().containsKey(
				ExceptionScenario.getInstance("java.lang.StringBuilder.login", Exception.class, Exception.class)));
		// login.remote has no handler of its own, so the lookup falls back to login.
		assertSame(pool.getExceptionHandler(ExceptionScenario.getInstance("login.remote", Exception.class, Exception.class)), handler);
		// another client's pool takes the handlers over under its own prefix
		InternalExceptionHandlerPool other = new InternalExceptionHandlerPool(new Object());
		assertNull(other.getExceptionHandler(login));
		// useExceptionHandling returns the pool itself, so the lookup can be chained. Afterwards
		// the handler is keyed under java.lang.Object.
		assertSame(other.useExceptionHandling(pool).getExceptionHandler(login), handler);
		assertTrue(other.getExceptionHandlers().containsKey(
				ExceptionScenario.getInstance("java.lang.Object.login", Exception.class, Exception.class)));
		// nested and lambda clients, whose class names hold characters scenario names do not
		InternalExceptionHandlerPool nested = new InternalExceptionHandlerPool(new ShopService());
		assertSame(nested.useExceptionHandling(pool).getExceptionHandler(login), handler);
		Runnable lambda = () -> {};
		// Handlers pass from pool to nested to the lambda's pool and are still found under login
		// at the end.
		assertSame(new InternalExceptionHandlerPool(lambda).useExceptionHandling(nested).getExceptionHandler(login), handler);
		pool.unregisterExceptionHandler(login);
		// Unregistering removes the handler, so the lookup gives null.
		assertNull(pool.getExceptionHandler(login));
	}

	@Test
	public void handlingOfAPlainObjectAndAPoolUsingItTakeHandlers() {
		ExceptionHandler<Exception, Exception> handler = new ExceptionHandler<Exception, Exception>() {
			public void handleException(Exception e) {
			}
		};
		ExceptionScenario<Exception, Exception> shop = ExceptionScenario.getInstance("shop", Exception.class, Exception.class);
		ExceptionHandling plain = ExceptionHandlingProxy.getExceptionHandling(new ShopService());
		// getExceptionHandling also works on an object that is not a proxy.
		plain.registerExceptionHandler(shop, handler);
		assertSame(plain.getExceptionHandler(shop), handler);

		ExceptionHandlerPool pool = new ExceptionHandlerPool();
		assertSame(pool.useExceptionHandling(plain).getExceptionHandler(shop), handler);
		pool.unregisterExceptionHandler(shop);
		assertNull(pool.getExceptionHandler(shop));
		// Unregistering from the pool leaves the plain object's handler in place.
		assertSame(plain.getExceptionHandler(shop), handler);
	}

	@Test
	public void stackTraceAndRunnableIgnoringRuntimeExceptions() {
		String trace = Exceptions.getStackTrace(new IOException("disk full"));
		// The trace text starts with the exception's class and message and lists a frame of this
		// test class.
		assertTrue(trace.startsWith("java.io.IOException: disk full"), trace);
		assertTrue(trace.contains("at " + getClass().getName()), trace);

		FailingTask task = new FailingTask();
		// The wrapper runs the task once and swallows its IllegalStateException, so run returns
		// normally.
		Exceptions.getRunnableIgnoringRuntimeExceptions(task, getClass()).run();
		assertEquals(task.runs, 1);
		try {
			// getStackTrace rejects null with a NullPointerException.
			Exceptions.getStackTrace(null);
			fail();
		}
		catch (NullPointerException expected) {
		}
	}
}
