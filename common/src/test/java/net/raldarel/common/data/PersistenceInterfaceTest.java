/*
 * Takes PersistenceInterface through a session's life: save, update and delete that commit on
 * close, rollback after a failed save, failure to connect, and one session factory per pool name
 * and URL. Each test tags its rows with a name built from System.nanoTime, so runs against a
 * shared database don't see each other's rows. Rows are found again by that name through an
 * equality criterion.
 */
package net.raldarel.common.data;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import net.raldarel.common.util.DatabaseRoutines;
import net.raldarel.common.util.HibernateUtil;
import net.raldarel.common.util.SearchCriteria;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.junit.Test;

public class PersistenceInterfaceTest {
	/**
	 * A second database for the URL override; against it the tests check only the factory cache
	 * and that rows stay apart.
	 */
	static final String OTHER_URL = "jdbc:postgresql://localhost:5432/raldarel_other";

	static List byName(PersistenceInterface pi, String name) {
		return pi.searchClassByCriteria(Item.class, Arrays.asList(new SearchCriteria("name", name, SearchCriteria.searchTypes.EQUALITY)));
	}

	@Test
	public void saveUpdateDeleteCommitOnClose() {
		String name = "pi-" + System.nanoTime();
		PersistenceInterface pi = new PersistenceInterface("test");
		Item item = new Item(name, 1, null, null);
		assertTrue(pi.save(item));
		assertTrue(pi.flush());
		assertTrue(pi.close());
		// A second close after a successful one still reports true.
		assertTrue(pi.close());

		pi = new PersistenceInterface("test");
		Item found = (Item) DatabaseRoutines.getObjectById(pi, item.getId(), Item.class);
		assertEquals(name, found.getName());
		// A missing id gives null instead of throwing.
		assertNull(DatabaseRoutines.getObjectById(pi, -1, Item.class));
		pi.close();

		item.setAmount(7);
		pi = new PersistenceInterface("test");
		// item came from an earlier, closed session, so update attaches it to the new one and its
		// changed amount is written on close.
		assertTrue(pi.update(item));
		pi.close();
		pi = new PersistenceInterface("test");
		found = (Item) byName(pi, name).get(0);
		assertEquals(7, found.getAmount());
		assertTrue(pi.delete(found));
		pi.close();
		pi = new PersistenceInterface("test");
		assertTrue(byName(pi, name).isEmpty());
		pi.close();
	}

	@Test
	public void failedSaveRollsBack() {
		String name = "rb-" + System.nanoTime();
		PersistenceInterface pi = new PersistenceInterface("test");
		assertTrue(pi.save(new Item(name, 1, null, null)));
		assertTrue(pi.flush());
		// A null name breaks the not-null column, so this save fails and the transaction rolls
		// back, including the row flushed just before.
		assertFalse(pi.save(new Item(null, 2, null, null)));
		// Close then reports false and still closes the session.
		assertFalse(pi.close());
		assertFalse(pi.getSession().isOpen());
		pi = new PersistenceInterface("test");
		// The flushed row was never committed.
		assertTrue(byName(pi, name).isEmpty());
		pi.close();

		pi = new PersistenceInterface("test");
		// 300 x characters are added to the name, making it too long for its column; the save
		// itself succeeds, but the commit at close fails.
		assertTrue(pi.save(new Item(name + new String(new char[300]).replace('\0', 'x'), 3, null, null)));
		assertFalse(pi.close());
		pi = new PersistenceInterface("test");
		// A new interface works normally after the failed one.
		assertTrue(pi.save(new Item(name, 4, null, null)));
		assertTrue(pi.close());
	}

	@Test
	public void unreachableDatabaseFailsTheConstructor() {
		try {
			// Nothing listens on port 1, so the constructor must throw instead of handing out a
			// session without a transaction.
			new PersistenceInterface("test", "jdbc:postgresql://localhost:1/raldarel_test");
			fail("a session without a transaction was handed out");
		} catch (HibernateException expected) {
		}
	}

	@Test
	public void oneFactoryPerPoolAndUrl() {
		SessionFactory plain = HibernateUtil.getSessionFactory("test", null);
		SessionFactory other = HibernateUtil.getSessionFactory("test", OTHER_URL);
		assertSame(plain, HibernateUtil.getSessionFactory("test", null));
		assertSame(other, HibernateUtil.getSessionFactory("test", OTHER_URL));
		assertNotSame(plain, other);
		// The cache key is the pool name and the URL joined by a dash.
		assertSame(other, HibernateUtil.getSessionCache().get("test-" + OTHER_URL));

		String name = "url-" + System.nanoTime();
		PersistenceInterface pi = new PersistenceInterface("test", OTHER_URL);
		assertTrue(pi.save(new Item(name, 1, null, null)));
		assertTrue(pi.close());
		pi = new PersistenceInterface("test", OTHER_URL);
		assertEquals(1, byName(pi, name).size());
		pi.close();
		pi = new PersistenceInterface("test");
		// A row saved through the other URL is absent from the default database.
		assertTrue(byName(pi, name).isEmpty());
		pi.close();
	}
}
