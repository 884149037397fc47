/*
 * Checks how FieldChangeEventUtility turns two snapshots of an Item into per-field change events,
 * and how those events are stored, ordered, built from string lists and removed. The first test
 * compares a before and an after Item and saves the differences through a PersistenceInterface
 * session. It closes that session, then reads the rows back in a fresh one by object id. The
 * second test works on in-memory events only. Both tests render events as sorted "field:old>new"
 * strings, so the order in which events are produced never affects the assertions.
 */
package net.raldarel.common.util;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.raldarel.common.FormatUtility;
import net.raldarel.common.data.FieldChangeEvent;
import net.raldarel.common.data.Item;
import net.raldarel.common.data.PersistenceInterface;

import org.junit.Test;

public class FieldChangeEventUtilityTest {

	static String describe(List<FieldChangeEvent> events) {
		List<String> changes = new ArrayList<String>();
		for (FieldChangeEvent event : events) {
			changes.add(event.getFieldName() + ":" + event.getOldValue() + ">" + event.getNewValue());
		}
		Collections.sort(changes);
		return changes.toString();
	}

	@Test
	public void changedFieldsAreSavedAndLoadBack() throws Exception {
		Date created = new Date(1700000000123L);
		Item before = new Item("A", 1, created, "");
		before.setSecret("s1");
		before.setParent(new Item());
		// The same instant as a Timestamp, and a null note where before has "", give no created or
		// note event in the first comparison, so neither counts as a change.
		Item after = new Item("B", 2, new Timestamp(created.getTime()), null);
		after.setActive(true);
		after.setSecret("s2");
		after.getTags().add("t");

		// static, final, @Id, relation and logChangeEvents=false fields are never compared
		List<String> compared = new ArrayList<String>();
		for (Field field : FieldChangeEventUtility.getFields(Item.class)) {
			compared.add(field.getName());
		}
		Collections.sort(compared);
		assertEquals("[active, amount, created, name, note]", compared.toString());

		// The last two ints come back on each event as user id 20 and parent id 30.
		List<FieldChangeEvent> events = FieldChangeEventUtility.getChangedFields(before, after, Item.class, 10, 20, 30);
		assertEquals("[active:false>true, amount:1>2, name:A>B]", describe(events));
		assertEquals(20, events.get(0).getUserId());
		assertEquals(30, events.get(0).getParentId());

		// Moving created by one millisecond makes it differ, giving four events instead of three.
		after.setCreated(new Date(created.getTime() + 1));
		assertEquals(4, FieldChangeEventUtility.getChangedFields(before, after, Item.class, 10, 20, 30).size());

		// A fresh nanoTime value keeps this run's rows apart from rows left by earlier runs, since
		// the read-back searches by objectId alone.
		long objectId = System.nanoTime();
		PersistenceInterface pi = new PersistenceInterface("test");
		FieldChangeEventUtility.saveFieldChangeEvents(pi, before, after, Item.class, objectId, 20, 30);
		FieldChangeEventUtility.saveFieldChangeEvent(pi, "x", "y", Item.class, "note", objectId, 30, 20);
		// Going from "" to null stores nothing: the read-back holds only the x>y note event.
		FieldChangeEventUtility.saveFieldChangeEvent(pi, "", null, Item.class, "note", objectId, 30, 20);
		// The rows are read back in a new session, so this one is closed first, and close must
		// report true.
		assertTrue(pi.close());

		pi = new PersistenceInterface("test");
		List<FieldChangeEvent> saved = pi.searchClassByCriteria(FieldChangeEvent.class,
				Arrays.asList(new SearchCriteria("objectId", objectId, SearchCriteria.searchTypes.EQUALITY)));
		// Saved events hold dates as SQL date-time strings built by FormatUtility, not as Date
		// objects.
		assertEquals("[active:false>true, amount:1>2, created:" + FormatUtility.getDateTimeSQLString(created) + ">"
				+ FormatUtility.getDateTimeSQLString(after.getCreated()) + ", name:A>B, note:x>y]", describe(saved));
		FieldChangeEvent event = saved.get(0);
		assertEquals(Item.class, event.getObjectClass());
		assertEquals(20, event.getUserId());
		assertEquals(30, event.getParentId());
		assertNotNull(event.getChangeDate());
		pi.close();
	}

	static FieldChangeEvent at(long time, String fieldName) {
		return new FieldChangeEvent(1, 2, Item.class, 3, new Date(time), fieldName, null, null);
	}

	static String fields(List<FieldChangeEvent> events) {
		StringBuilder sb = new StringBuilder();
		for (FieldChangeEvent event : events) {
			sb.append(event.getFieldName());
		}
		return sb.toString();
	}

	@Test
	public void orderBooleanListsAndRemove() {
		// The change dates run 1000, 3000, 2000 ms, so the input order is a, c, b.
		List<FieldChangeEvent> events = Arrays.asList(at(1000, "a"), at(3000, "c"), at(2000, "b"));
		assertEquals("abc", fields(FieldChangeEventUtility.orderFieldChangeEvents(events, FieldChangeEventUtility.ASC)));
		assertEquals("cba", fields(FieldChangeEventUtility.orderFieldChangeEvents(events, FieldChangeEventUtility.DESC)));
		// An order value other than ASC or DESC returns the events in input order.
		assertEquals("acb", fields(FieldChangeEventUtility.orderFieldChangeEvents(events, "other")));

		List<FieldChangeEvent> changes = new ArrayList<FieldChangeEvent>();
		// "y" is in both lists and gives no event; "x", only in the old list, goes true>false and
		// "z", only in the new one, goes false>true. The ints 3 and 2 come back as user id and
		// parent id.
		FieldChangeEventUtility.addBooleanListChangeEvents(changes, Item.class, 1, 2, 3, Arrays.asList("x", "y"), Arrays.asList("y", "z"));
		assertEquals("[x:true>false, z:false>true]", describe(changes));
		assertEquals(3, changes.get(0).getUserId());
		assertEquals(2, changes.get(0).getParentId());

		changes.addAll(Arrays.asList(at(0, "q"), at(0, "q"), at(0, "z")));
		// Both "q" events go while the rest keep their order: x and z from the list events, then
		// the added z.
		FieldChangeEventUtility.removeFieldChageEvent(changes, "q");
		assertEquals("xzz", fields(changes));
	}
}
