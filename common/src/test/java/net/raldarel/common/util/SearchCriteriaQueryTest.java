/*
 * Runs PersistenceInterface.searchClassByCriteria against the "test" database with SearchCriteria
 * of each search type. Before every test the item and item_tags rows are deleted and three Items
 * are saved: Alpha (amount 1, note "x", tag "t"), beta (2, no note) and Gamma (3, note "y"). beta
 * and Gamma have Alpha as their parent. The session is then closed and a new one opened, which
 * @After closes. Helpers build criteria, run them and turn the results into sorted names or
 * amounts.
 */
package net.raldarel.common.util;

import static net.raldarel.common.util.SearchCriteria.searchTypes.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import net.raldarel.common.data.Item;
import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.util.SearchCriteria.searchTypes;

import org.hibernate.Hibernate;
import org.hibernate.LockMode;
import org.hibernate.type.Type;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SearchCriteriaQueryTest {
	PersistenceInterface pi;
	Item alpha;

	@Before
	public void insertRows() {
		pi = new PersistenceInterface("test");
		// item_tags rows are cleared before item rows, as tags belong to items.
		pi.getSession().createSQLQuery("delete from item_tags").executeUpdate();
		pi.getSession().createSQLQuery("delete from item").executeUpdate();
		alpha = new Item("Alpha", 1, new GregorianCalendar(2024, 0, 1).getTime(), "x");
		alpha.getTags().add("t");
		Item beta = new Item("beta", 2, new GregorianCalendar(2024, 0, 2, 12, 0).getTime(), null);
		Item gamma = new Item("Gamma", 3, new GregorianCalendar(2024, 0, 3, 23, 59, 59).getTime(), "y");
		beta.setParent(alpha);
		gamma.setParent(alpha);
		pi.save(alpha);
		pi.save(beta);
		pi.save(gamma);
		// Closing stores the three rows; the queries then run in a new session.
		pi.close();
		pi = new PersistenceInterface("test");
	}

	@After
	public void close() {
		pi.close();
	}

	static SearchCriteria c(String name, Object value, searchTypes type) {
		return new SearchCriteria(name, value, type);
	}

	List run(SearchCriteria... criteria) {
		return pi.searchClassByCriteria(Item.class, new ArrayList<SearchCriteria>(Arrays.asList(criteria)));
	}

	String names(SearchCriteria... criteria) {
		List<String> names = new ArrayList<String>();
		for (Object item : run(criteria)) {
			names.add(((Item) item).getName());
		}
		// Natural String order puts capitals first, so "Gamma" sorts before "beta".
		Collections.sort(names);
		return names.toString();
	}

	@Test
	public void restrictions() {
		assertEquals("[beta]", names(c("amount", 2, EQUALITY)));
		assertEquals("[Alpha, Gamma]", names(c("amount", 2, INEQUALITY)));
		// LIKE matches part of the name in any case: "ET" finds "beta".
		assertEquals("[beta]", names(c("name", "ET", LIKE)));
		assertEquals("[Gamma]", names(c("name", "gAMMA", EQUALS_IGNORE_CASE)));
		// EQUALS_IGNORE_CASE compares the whole name, so a prefix finds nothing.
		assertEquals("[]", names(c("name", "gam", EQUALS_IGNORE_CASE)));
		assertEquals("[Alpha, Gamma]", names(c("amount", Arrays.asList(1, 3), IN)));
		assertEquals("[beta]", names(c("amount", Arrays.asList(1, 3), NOT_IN)));
		// With NULL and NOT_NULL the value only has to be present; the field is what gets tested.
		assertEquals("[beta]", names(c("note", true, NULL)));
		assertEquals("[Alpha, Gamma]", names(c("note", true, NOT_NULL)));
		assertEquals("[Gamma]", names(c("amount", 2, GREATER_THAN)));
		assertEquals("[Gamma, beta]", names(c("amount", 2, GREATER_THAN_EQUAL)));
		assertEquals("[Alpha]", names(c("amount", 2, LESS_THAN)));
		assertEquals("[Alpha, beta]", names(c("amount", 2, LESS_THAN_EQUAL)));
		// both bounds inclusive
		assertEquals("[Alpha, beta]", names(new SearchCriteria("created", alpha.getCreated(),
				new GregorianCalendar(2024, 0, 2, 12, 0).getTime(), DATE)));
		// Moving each bound one second inward drops Alpha and Gamma.
		assertEquals("[beta]", names(new SearchCriteria("created", new GregorianCalendar(2024, 0, 1, 0, 0, 1).getTime(),
				new GregorianCalendar(2024, 0, 3, 23, 59, 58).getTime(), DATE)));
		assertEquals("[Alpha, Gamma]", names(new SearchCriteria("or", c("amount", 1, EQUALITY), c("name", "Gamma", EQUALITY), OR)));
		assertEquals("[Gamma]", names(new SearchCriteria("and", c("amount", 1, GREATER_THAN), c("note", true, NOT_NULL), AND)));
		// DISJUNCTION takes its branches from getSubCriterias, and a row matches if any branch
		// does.
		SearchCriteria any = c("any", true, DISJUNCTION);
		any.getSubCriterias().add(c("amount", 3, EQUALITY));
		any.getSubCriterias().add(c("note", true, NULL));
		assertEquals("[Gamma, beta]", names(any));
		// Only Alpha has a tag, so the other two have an empty tags collection.
		assertEquals("[Gamma, beta]", names(c("tags", true, IS_EMPTY)));
		// {alias} stands for the Item table's alias in the SQL; amount < 3 keeps Alpha and beta.
		assertEquals("[Alpha, beta]", names(c("sql", "{alias}.amount < 3", SQl_RESTRICTION)));
		// ALIAS joins parent as "p" so that "p.name" can be tested; the inner join drops Alpha,
		// which has no parent.
		assertEquals("[Gamma, beta]", names(c("parent", "p", ALIAS), c("p.name", "Alpha", EQUALITY)));
		// ALIAS_LEFT keeps rows without a parent, and only Alpha has a null p.name.
		assertEquals("[Alpha]", names(c("parent", "p", ALIAS_LEFT), c("p.name", true, NULL)));
		// entries without a name or a value1 are left out
		assertEquals("[Alpha, Gamma, beta]", names(c(null, 2, EQUALITY), c("", 2, EQUALITY), c("amount", null, EQUALITY)));
		assertNull(pi.searchClassByCriteria(null, new ArrayList<SearchCriteria>()));
	}

	@Test
	public void orderAndPaging() {
		SearchCriteria asc = c("amount", "ASC", ORDER_BY);
		assertEquals(Arrays.asList(1, 2, 3), amounts(run(asc)));
		// Lowercase "asc" gives descending order, so the match on "ASC" is case-sensitive.
		assertEquals(Arrays.asList(3, 2, 1), amounts(run(c("amount", "asc", ORDER_BY))));
		assertEquals(Arrays.asList(1, 2), amounts(run(asc, c("max", 2, MAX_RESULTS))));
		List<SearchCriteria> list = new ArrayList<SearchCriteria>(Arrays.asList(asc));
		// The two ints are max results, then first result: at most one row after the first gives
		// amount 2.
		assertEquals(Arrays.asList(2), amounts(pi.searchClassByCriteria(Item.class, list, 1, 1)));
		assertEquals(Arrays.asList(1, 2, 3), amounts(pi.searchClassByCriteria(Item.class, list, LockMode.UPGRADE)));
		// Up to five rows from the second one on gives 2 and 3.
		assertEquals(Arrays.asList(2, 3), amounts(pi.searchClassByCriteria(Item.class, list, LockMode.UPGRADE, 5, 1)));
		// the rows are locked: another session can't take them without waiting
		PersistenceInterface other = new PersistenceInterface("test");
		try {
			// NOWAIT fails at once on rows that another transaction has locked, so this throws
			// while pi holds the UPGRADE locks.
			other.getSession().createSQLQuery("select id from item for update nowait").list();
			fail("rows were not locked");
		} catch (RuntimeException expected) {
		}
		other.getSession().close();
	}

	static List<Integer> amounts(List items) {
		List<Integer> amounts = new ArrayList<Integer>();
		for (Object item : items) {
			amounts.add(((Item) item).getAmount());
		}
		return amounts;
	}

	@Test
	public void projections() {
		// A single projection returns bare name values, ordered by amount.
		assertEquals(Arrays.asList("Alpha", "beta", "Gamma"), run(c("name", true, PROJECTION), c("amount", "ASC", ORDER_BY)));
		// parent.id holds Alpha's id for two rows and null for Alpha, giving two distinct values.
		assertEquals(2, run(c("parent.id", true, DISTINCT_PROJECTION)).size());
		assertEquals(Arrays.asList(3), run(c("id", true, COUNT)));
		// COUNT_AS on note counts the two non-null notes.
		assertEquals(Arrays.asList(2), run(c("note", true, COUNT_AS)));
		// Only Alpha's id is counted; the null parent id is not.
		assertEquals(Arrays.asList(1), run(c("parent.id", true, DISTINCT_COUNT)));
		// Grouping by parent.id with a count, with null parent ids filtered out, gives one row of
		// Alpha's id and 2.
		Object[] row = (Object[]) run(c("parent.id", true, GROUP), c("id", true, COUNT), c("parent.id", true, NOT_NULL)).get(0);
		assertEquals(Arrays.asList(alpha.getId(), 2), Arrays.asList(row));
		assertEquals(Arrays.asList(3), run(c("amount", true, MAX)));
		assertEquals(Arrays.asList(1), run(c("amount", true, MIN)));
		assertEquals(Arrays.asList(6), run(c("amount", true, SUM)));
		// The SQL sum is aliased "total" and read back as an integer through the given alias and
		// type.
		assertEquals(Arrays.asList(6), run(new SearchCriteria("sum(amount) as total", new String[] {"total"},
				new Type[] {Hibernate.INTEGER}, SQL_PROJECTION)));
	}

	@Test
	public void dateQuery() {
		// A single date on either side yields that whole day, from 00:00:00 to 23:59:59.
		assertEquals("2024-01-02 00:00:00,2024-01-02 23:59:59", HibernateUtil.getDateQuery(null, new GregorianCalendar(2024, 0, 2).getTime()));
		assertEquals("2024-01-02 00:00:00,2024-01-02 23:59:59", HibernateUtil.getDateQuery(new GregorianCalendar(2024, 0, 2, 9, 0).getTime(), null));
		// With both dates set, the range runs from the start of the first day to the end of the
		// last.
		assertEquals("2024-01-01 00:00:00,2024-01-03 23:59:59", HibernateUtil.getDateQuery(new GregorianCalendar(2024, 0, 1).getTime(), new GregorianCalendar(2024, 0, 3).getTime()));
		assertNull(HibernateUtil.getDateQuery(null, null));
	}
}
