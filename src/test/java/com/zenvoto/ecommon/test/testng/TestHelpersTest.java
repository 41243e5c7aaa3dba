/*
 * Tests the project's test helpers TestAsserts, IteratorHelper, ChainedAssertion and TestData.
 * Passing cases are called directly, and cases that must fail run inside expectFailure, which
 * requires an AssertionError and turns any other exception, or no failure at all, into a test
 * failure.
 */
package com.zenvoto.ecommon.test.testng;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.fail;

import com.zenvoto.ecommon.collections.MapUtil;
import com.zenvoto.ecommon.test.Assertion;
import com.zenvoto.ecommon.test.ChainedAssertion;
import com.zenvoto.ecommon.test.RunnableTest;
import com.zenvoto.ecommon.test.TestData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.testng.annotations.Test;

public class TestHelpersTest {

	/**
	 * fail inside the Exception handler throws an AssertionError from outside the try, so it
	 * propagates; the final fail is reached only when run returns normally.
	 */
	private static void expectFailure(RunnableTest test) {
		try {
			test.run();
		}
		catch (AssertionError expected) {
			return;
		}
		catch (Exception e) {
			fail("unexpected " + e);
		}
		fail("no AssertionError");
	}

	@Test
	public void testAssertsCompareAndExpectExceptions() {
		TestAsserts.equals(new int[] { 1, 2 }, new int[] { 1, 2 });
		// Lists in different orders compare equal, so collection equality ignores order, while the
		// first failure case below shows that repeats still count: a, b against a, a fails.
		TestAsserts.equals(new ArrayList<String>(Arrays.asList("b", "a")), Arrays.asList("a", "b"));
		TestAsserts.equals(MapUtil.getMap("k", "v"), MapUtil.getMap("k", "v"));
		// NoSuchElementException is a RuntimeException, so the check passes when any listed type
		// is a supertype of the thrown one.
		TestAsserts.expectExceptions(new RunnableTest() {
			public void run() throws Exception {
				throw new NoSuchElementException();
			}
		}, IllegalStateException.class, RuntimeException.class);
		TestAsserts.isPercentage(0.5);
		TestAsserts.isPercentage(100);

		expectFailure(new RunnableTest() {
			public void run() {
				TestAsserts.equals(new ArrayList<String>(Arrays.asList("a", "b")), Arrays.asList("a", "a"));
			}
		});
		expectFailure(new RunnableTest() {
			public void run() {
				TestAsserts.equals(new int[] { 1 }, new int[] { 1, 2 });
			}
		});
		expectFailure(new RunnableTest() {
			public void run() {
				TestAsserts.expectExceptions(new RunnableTest() {
					public void run() {
					}
				}, IllegalStateException.class);
			}
		});
		// A checked exception that is not among the expected types is reported as an
		// AssertionError, not rethrown.
		expectFailure(new RunnableTest() {
			public void run() {
				TestAsserts.expectExceptions(new RunnableTest() {
					public void run() throws Exception {
						throw new java.io.IOException();
					}
				}, IllegalStateException.class);
			}
		});
		expectFailure(new RunnableTest() {
			public void run() {
				TestAsserts.isPercentage(1.5);
			}
		});
	}

	@Test
	public void iteratorHelperComparesAndIterates() throws Exception {
		IteratorHelper.assertEquals(Arrays.asList(1, 2).iterator(), Arrays.asList(1, 2).iterator());
		expectFailure(new RunnableTest() {
			public void run() {
				IteratorHelper.assertEquals(Arrays.asList(1, 2).iterator(), Arrays.asList(1).iterator());
			}
		});
		assertEquals(IteratorHelper.list(Arrays.asList("x", "y").iterator()), Arrays.asList("x", "y"));

		final List<Object> seen = new ArrayList<Object>();
		// i is incremented before the comparison, so the first next returns e1, the second throws
		// with i now 2, and the third returns e3.
		Iterable<String> failingSecond = new Iterable<String>() {
			public Iterator<String> iterator() {
				return new Iterator<String>() {
					int i;

					public boolean hasNext() {
						return i < 3;
					}

					public String next() {
						if (i++ == 1) {
							throw new IllegalStateException("broken element");
						}
						return "e" + i;
					}

					public void remove() {
					}
				};
			}
		};
		// With IllegalStateException named as tolerated, the failing element reaches the functor
		// as null and iteration goes on.
		new IteratorHelper<String>(failingSecond, IllegalStateException.class).iterate(new IteratorHelper.IteratorFunctor<String>() {
			public void execute(String elem) {
				seen.add(elem);
			}
		});
		assertEquals(seen, Arrays.asList("e1", null, "e3"));
	}

	@Test
	public void chainedAssertionRunsInOrderUntilTheFirstFailure() throws Exception {
		final List<String> ran = new ArrayList<String>();
		ChainedAssertion chain = new ChainedAssertion();
		for (final String name : new String[] { "first", "failing", "never" }) {
			chain.add(new Assertion() {
				public void check() {
					ran.add(name);
					if (name.equals("failing")) {
						throw new AssertionError(name);
					}
				}
			});
		}
		try {
			chain.check();
			fail();
		}
		catch (AssertionError expected) {
			assertEquals(expected.getMessage(), "failing");
		}
		// The chain stops at the first failing assertion, so never does not run.
		assertEquals(ran, Arrays.asList("first", "failing"));
		// Removing index 1 drops the failing assertion, so the chain then passes.
		chain.remove(1);
		chain.check();
	}

	@Test
	public void testDataKeepsRowsOfOneWidth() {
		TestData data = TestData.fromArray(new Object[][] { { "a", 1 }, { "b", 2 } });
		Object[][] rows = data.toArray();
		assertEquals(rows.length, 2);
		assertEquals(rows[1], new Object[] { "b", 2 });
		// Every row must have the width of the first, so a one-value row is refused.
		try {
			data.addParams("c");
			fail();
		}
		catch (IllegalArgumentException expected) {
		}
		try {
			// An empty row is refused even when no width has been set yet.
			new TestData().addParams();
			fail();
		}
		catch (IllegalArgumentException expected) {
		}
	}
}
