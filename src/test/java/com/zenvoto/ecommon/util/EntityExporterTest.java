/*
 * Checks that EntityExporter deep-copies a graph of Identifiable entities. Cycles between a
 * customer and its orders resolve to the same copies, values behind @Transient getters are not
 * copied, and a lazy @ManyToOne is copied only when the exporter is built with true. One exporter
 * reused over several roots shares its cache, so an entity reached from two roots maps to a single
 * copy. Entities with no id stay separate copies rather than being merged.
 */
package com.zenvoto.ecommon.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotSame;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.testng.annotations.Test;

public class EntityExporterTest {

	public static class Customer implements Identifiable {
		private Long id;
		private String name;
		private List<Order> orders = new ArrayList<Order>();
		private String cache;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<Order> getOrders() {
			return orders;
		}

		public void setOrders(List<Order> orders) {
			this.orders = orders;
		}

		@Transient
		public String getCache() {
			return cache;
		}

		public void setCache(String cache) {
			this.cache = cache;
		}
	}

	/**
	 * referrer is the lazy association, while customer is a plain reference.
	 */
	public static class Order implements Identifiable {
		private Long id;
		private Customer customer;
		private Customer referrer;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public Customer getCustomer() {
			return customer;
		}

		public void setCustomer(Customer customer) {
			this.customer = customer;
		}

		@ManyToOne(fetch = FetchType.LAZY)
		public Customer getReferrer() {
			return referrer;
		}

		public void setReferrer(Customer referrer) {
			this.referrer = referrer;
		}
	}

	private static Customer customer(long id, String name) {
		Customer c = new Customer();
		c.setId(id);
		c.setName(name);
		c.setCache("transient");
		return c;
	}

	/**
	 * Also adds the order to the customer's list, so both sides of the relation are set.
	 */
	private static Order order(long id, Customer customer, Customer referrer) {
		Order o = new Order();
		o.setId(id);
		o.setCustomer(customer);
		o.setReferrer(referrer);
		customer.getOrders().add(o);
		return o;
	}

	@Test
	public void copiesGraphWithCycleSkippingLazyAndTransient() {
		Customer alice = customer(1, "alice");
		Customer bob = customer(2, "bob");
		order(10, alice, bob);
		order(11, alice, bob);

		// false leaves lazy associations out: the copy's referrer stays null although the source
		// order has bob.
		Customer copy = new EntityExporter(false).create(alice);
		assertNotSame(copy, alice);
		assertEquals(copy.getName(), "alice");
		assertNull(copy.getCache());
		assertEquals(copy.getOrders().size(), 2);
		assertNotSame(copy.getOrders(), alice.getOrders());
		Order first = copy.getOrders().get(0);
		assertNotSame(first, alice.getOrders().get(0));
		assertEquals(first.getId(), Long.valueOf(10));
		// The back-reference resolves to the root copy itself, not to a second copy of alice.
		assertSame(first.getCustomer(), copy);
		assertNull(first.getReferrer());
	}

	@Test
	public void includesLazyAssociationsOnRequestAndSharesCopiesAcrossAList() {
		Customer alice = customer(1, "alice");
		Customer bob = customer(2, "bob");
		order(10, alice, bob);
		order(11, bob, alice);

		// With lazy associations included and one exporter reused, bob reached through alice's
		// order and bob exported as a root map to the same copy, which getCached also returns.
		EntityExporter exporter = new EntityExporter(true);
		List<Customer> copies = new ArrayList<Customer>();
		for (Customer c : Arrays.asList(alice, bob)) {
			copies.add(exporter.create(c));
		}
		Customer aliceCopy = copies.get(0);
		Customer bobCopy = copies.get(1);
		assertSame(aliceCopy.getOrders().get(0).getReferrer(), bobCopy);
		assertSame(bobCopy.getOrders().get(0).getReferrer(), aliceCopy);
		assertSame(exporter.getCached(bob), bobCopy);
	}

	@Test
	public void keepsUnsavedEntitiesApart() {
		Customer alice = customer(1, "alice");
		// Both orders have null ids; they must not be merged into one copy, and each still points
		// back to the same customer copy.
		alice.setId(null);
		order(10, alice, null).setId(null);
		order(11, alice, null).setId(null);

		Customer copy = new EntityExporter(false).create(alice);
		assertEquals(copy.getOrders().size(), 2);
		assertNotSame(copy.getOrders().get(0), copy.getOrders().get(1));
		assertSame(copy.getOrders().get(1).getCustomer(), copy);
	}
}
