/*
 * Checks a subclass's equals and hashCode against the general contract, using instances from its
 * two factory methods. Before each test method, setUp fills four lists of getNbrOfItems()
 * instances: two come from each factory, one typed as T and one as Object. checkPrecond then
 * rejects any fixture that breaks the assumptions the tests rely on, and tearDown drops the lists
 * afterwards. The test methods read these shared lists, mostly through getAll, getAllEquals and
 * getAllNotEquals.
 */
package com.zenvoto.ecommon.test.testng;

import java.util.ArrayList;
import java.util.List;

import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * Abstract base class for classes that deal with
 * checking consistency of the <code>equals</code>
 * and <code>hashCode</code> methods.
 * 
 *
 * @param <T>
 */
public abstract class EqualsHashCodeTest<T> {

	protected static final int NBR_OF_ITEMS = 3;
	protected static final int NBR_OF_ITERATIONS = 100;
	
	protected List<T> equalTs;
	protected List<Object> equalObjs;
	protected List<T> nEqualTs;
	protected List<Object> nEqualObjs;
	
	/**
	 * Each call must return a new non-null object equal to every other object it returns; sharing
	 * one reference fails checkPrecond.
	 */
	protected abstract T newEqualInstance() throws Exception;
	/**
	 * Each call must return a new non-null object unequal to every other one it returns and to the
	 * first equal instance.
	 */
	protected abstract T newNotEqualInstance() throws Exception;
	
	protected int getNbrOfItems() {
		return NBR_OF_ITEMS;
	}
	
	protected int getNbrOfIterations() {
		return NBR_OF_ITERATIONS;
	}
	
	@BeforeMethod
	public void setUp() throws Exception {
		try {
			equalTs = new ArrayList<T>(getNbrOfItems());
			equalObjs = new ArrayList<Object>(getNbrOfItems());
			nEqualTs = new ArrayList<T>(getNbrOfItems());
			nEqualObjs = new ArrayList<Object>(getNbrOfItems());
			for (int i = 0; i < getNbrOfItems(); i++) {
				T t = newEqualInstance();
				// Both lists are filled from newEqualInstance and differ only in static type, so
				// every element of equalObjs equals every element of equalTs.
				Object o = newEqualInstance();
				Assert.assertNotNull(t);
				Assert.assertNotNull(o);
				equalTs.add(t);
				equalObjs.add(o);
				t = newNotEqualInstance();
				o = newNotEqualInstance();
				Assert.assertNotNull(t);
				Assert.assertNotNull(o);
				nEqualTs.add(t);
				nEqualObjs.add(o);
			}
			checkPrecond(equalTs, nEqualTs);
			checkPrecond(equalObjs, nEqualObjs);
		} catch (AssertionError ex) {
			// A fixture that breaks the preconditions surfaces as IllegalArgumentException rather
			// than AssertionError; other exceptions from the factories pass through unchanged.
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
	}
	
	/**
	 * Each list needs at least getNbrOfItems() entries, and that count must be at least one, since
	 * equals.get(0) is read.
	 */
	protected <E> void checkPrecond(List<E> equals, List<E> nEquals) {
		for (int i = 0; i < getNbrOfItems(); i++) {
			E eqI = equals.get(i);
			for (int j = 0; j < getNbrOfItems(); j++) {
				E eqJ = equals.get(j);
				// Distinct indices must hold distinct references: with a factory returning one
				// cached object, i=0, j=1 gives false == true and fails.
				Assert.assertTrue((i == j) == (eqI == eqJ));
				Assert.assertEquals(eqI, eqJ);
				Assert.assertEquals(eqJ, eqI);
			}
		}
		E eq = equals.get(0);
		for (int i = 0; i < getNbrOfItems(); i++) {
			E neqI = nEquals.get(i);
			Assert.assertFalse(neqI.equals(eq));
			for (int j = 0; j < getNbrOfItems(); j++) {
				E neqJ = nEquals.get(j);
				Assert.assertTrue((i == j) == (neqI == neqJ));
				// For i != j, neqI.equals(neqJ) must be false, so the unequal factory has to
				// change its state on each call.
				Assert.assertTrue((i == j) == (neqI.equals(neqJ)));
			}
		}
	}
	
	@AfterMethod
	public void tearDown() throws Exception {
		equalTs = null;
		equalObjs = null;
		nEqualTs = null;
		nEqualObjs = null;
	}

	protected List<Object> getAllEquals() {
		List<Object> l = new ArrayList<Object>(equalTs.size()+equalObjs.size());
		l.addAll(equalTs);
		l.addAll(equalObjs);
		return l;
	}

	protected List<Object> getAllNotEquals() {
		List<Object> l = new ArrayList<Object>(nEqualTs.size()+nEqualObjs.size());
		l.addAll(nEqualTs);
		l.addAll(nEqualObjs);
		return l;
	}
	
	protected List<Object> getAll() {
		List<Object> eqs = getAllEquals();
		List<Object> neqs = getAllNotEquals();
		List<Object> l = new ArrayList<Object>(eqs.size()+neqs.size());

		l.addAll(eqs);
		l.addAll(neqs);
		return l;
	}
	
	@Test
	public final void testEqualsAgainstNewObject() {
		Object obj = new Object();
		for (Object t : getAll()) {
			Assert.assertFalse(obj.equals(t));
			Assert.assertFalse(t.equals(obj));
		}
	}

	@Test
	public final void testEqualsAgainstNull() {
		for (Object t : getAll()) {
			Assert.assertFalse(t.equals(null));
		}
	}

	@Test
	public final void testEqualsAgainstUnequalObjects() {
		testEqualsNot(equalTs,nEqualTs);
		testEqualsNot(equalObjs,nEqualObjs);
	}
	
	protected final <E> void testEqualsNot(List<E> eqs, List<E> neqs) {
		for(E eq : eqs) {
			for(E neq : neqs) {
				Assert.assertFalse(neq.equals(eq));
				Assert.assertFalse(eq.equals(neq));
			}
		}
	}

	@Test
	public final void testEqualsIsReflexive() {
		testReflexive(equalTs);
		testReflexive(nEqualTs);
		testReflexive(equalObjs);
		testReflexive(nEqualObjs);
	}
	
	protected final <E> void testReflexive(List<E> es) {
		for (E e : es) {
			Assert.assertEquals(e, e);
		}
	}

	@Test
	public final void testEqualsIsSymmetricAndTransitive() {
		// Every pair within each list must compare equal in both directions; pairwise equality
		// across the whole list also covers transitivity.
		testSymmetryTransitivity(equalTs);
		testSymmetryTransitivity(equalObjs);
	}

	protected final <E> void testSymmetryTransitivity(List<E> es) {
		for (E eq1 : es) {
			for (E eq2 : es) {
				Assert.assertEquals(eq1, eq2);
				Assert.assertEquals(eq2, eq1);
			}
		}
	}
	
	@Test
	public final void testEqualsIsConsistentAcrossInvocations() {
		// Reruns five equals tests over the same instances getNbrOfIterations() times, 100 rounds
		// by default.
		for (int i = 0; i < getNbrOfIterations(); i++) {
			testEqualsAgainstNewObject();
			testEqualsAgainstNull();
			testEqualsAgainstUnequalObjects();
			testEqualsIsReflexive();
			testEqualsIsSymmetricAndTransitive();
		}
	}

	@Test
	public final void testHashCodeContract() {
		// Spans both equal lists, so the default 6 instances give 36 pairs that must share a hash
		// code.
		for (Object eq1 : getAllEquals()) {
			for (Object eq2 : getAllEquals()) {
				Assert.assertEquals(eq1.hashCode(), eq2.hashCode());
				Assert.assertEquals(eq2.hashCode(), eq1.hashCode());
			}
		}
	}

	@Test
	public final void testHashCodeIsConsistentAcrossInvocations() {
		List<Object> all = getAll();
		List<Integer> hashes = new ArrayList<Integer>(all.size());
		for (Object o : all) {
			hashes.add(o.hashCode());
		}
		Assert.assertEquals(all.size(), hashes.size());
		// In each round every object's hash is read again and must match the value first recorded
		// at the same index.
		for (int i = 0; i < getNbrOfIterations(); i++) {
			for (int j = 0; j < hashes.size(); j++) {
				int expectedHash = hashes.get(j);
				int actualHash = all.get(j).hashCode();
				Assert.assertEquals(expectedHash, actualHash);
			}
		}
	}

}
