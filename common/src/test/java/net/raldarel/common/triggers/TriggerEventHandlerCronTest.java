/*
 * Runs TriggerEventHandlerCron against the "test" database, with a handler factory that records
 * each event action it is asked about. Its handlers succeed for "ok", throw for "boom" and fail
 * for anything else, while "none" gets no handler at all; each handler also records the
 * PersistenceInterface it was given. Every test starts from an empty triggerevent table, inserts
 * events with chosen creation and failure ages, and then checks which events were picked up and
 * what processed or failed dates were stored. Other tests run the polling loop in a thread to
 * check that a long batch is spread over several connections, that a new event is picked up, and
 * that the loop survives a throwing handler and stops on interrupt.
 */
package net.raldarel.common.triggers;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.data.TriggerEvent;
import net.raldarel.common.util.DatabaseRoutines;

import org.junit.Before;
import org.junit.Test;

public class TriggerEventHandlerCronTest {
	/**
	 * One hour in milliseconds, used for event ages.
	 */
	static final long HOUR = 3600 * 1000L;
	/**
	 * Actions in the order the cron asked the factory for a handler; the polling thread adds to it
	 * while the test thread reads it.
	 */
	final List<String> asked = new ArrayList<String>();
	/**
	 * Keyed by identity, so each distinct PersistenceInterface counts once, however many handlers
	 * used it.
	 */
	final Map<PersistenceInterface, Boolean> sessions = new IdentityHashMap<PersistenceInterface, Boolean>();

	/**
	 * Overrides only the factory and the database name; the selection and bookkeeping logic is the
	 * cron's own.
	 */
	final TriggerEventHandlerCron cron = new TriggerEventHandlerCron() {
		protected TriggerEventHandlerFactory getTriggerEventHandlerFactory() {
			return new TriggerEventHandlerFactory() {
				public TriggerEventHandler getTriggerEventHandler(TriggerEvent event) {
					asked.add(event.getAction());
					// No handler: the event keeps both dates null and is offered again on the next
					// run.
					if ("none".equals(event.getAction())) {
						return null;
					}
					return new TriggerEventHandler(event) {
						public boolean handleTriggerEvent() {
							// Recorded before the outcome, so a session is counted even when the
							// handler throws.
							sessions.put(getPi(), true);
							if ("boom".equals(getTriggerEvent().getAction())) {
								throw new IllegalStateException("boom");
							}
							return "ok".equals(getTriggerEvent().getAction());
						}
					};
				}
			};
		}

		protected String getDbName() {
			return "test";
		}
	};

	@Before
	public void emptyTable() {
		// Clears the table before each test so earlier events cannot be picked up.
		PersistenceInterface pi = new PersistenceInterface("test");
		pi.getSession().createSQLQuery("delete from triggerevent").executeUpdate();
		pi.close();
	}

	/**
	 * Ages are milliseconds before now; a negative failedAgo means the event has never failed. The
	 * generated id is read after save.
	 */
	static long insert(String action, long createdAgo, long failedAgo) {
		TriggerEvent event = new TriggerEvent();
		event.setAction(action);
		event.setDateCreated(new Date(System.currentTimeMillis() - createdAgo));
		event.setDateFailed(failedAgo < 0 ? null : new Date(System.currentTimeMillis() - failedAgo));
		PersistenceInterface pi = new PersistenceInterface("test");
		pi.save(event);
		pi.close();
		return event.getId();
	}

	/**
	 * Loads through a new session, which is closed before returning.
	 */
	static TriggerEvent load(long id) {
		PersistenceInterface pi = new PersistenceInterface("test");
		TriggerEvent event = (TriggerEvent) DatabaseRoutines.getObjectById(pi, id, TriggerEvent.class);
		pi.close();
		return event;
	}

	@Test
	public void handlersMarkEventsProcessedOrFailed() {
		long ok = insert("ok", 0, -1);
		long fail = insert("fail", 0, -1);
		long none = insert("none", 0, -1);
		// Retry window traced: created 24 h ago and failed 3 h ago is retried; failed only 1 h ago
		// is skipped; created 72 h ago is skipped even though it failed 3 h ago.
		long retried = insert("ok", 24 * HOUR, 3 * HOUR);
		long recentFailure = insert("ok", 24 * HOUR, HOUR);
		long tooOld = insert("ok", 72 * HOUR, 3 * HOUR);

		cron.processTriggerEvents();
		// So four events are asked about, in insertion order: ok, fail, none and the retried ok.
		assertEquals("[ok, fail, none, ok]", asked.toString());
		assertNotNull(load(ok).getDateProcessed());
		assertNull(load(ok).getDateFailed());
		assertNull(load(fail).getDateProcessed());
		// A handler returning false sets dateFailed to now, within the last hour.
		assertTrue(load(fail).getDateFailed().getTime() > System.currentTimeMillis() - HOUR);
		assertNull(load(none).getDateProcessed());
		assertNull(load(none).getDateFailed());
		assertNotNull(load(retried).getDateProcessed());
		assertNull(load(recentFailure).getDateProcessed());
		assertNull(load(tooOld).getDateProcessed());

		asked.clear();
		cron.processTriggerEvents();
		// On the second run the successes are done and the new failure is under an hour old, so
		// only the handlerless event is asked about again.
		assertEquals("[none]", asked.toString());
	}

	@Test
	public void longBatchesReopenTheConnection() throws Exception {
		List<Long> ids = new ArrayList<Long>();
		// 120 events in one run must be spread over exactly three distinct sessions, so the cron
		// replaces its connection during a long batch.
		for (int i = 0; i < 120; i++) {
			ids.add(insert("ok", 0, -1));
		}
		cron.processTriggerEvents();
		assertEquals(120, asked.size());
		assertEquals(3, sessions.size());
		for (long id : ids) {
			assertNotNull(load(id).getDateProcessed());
		}

		asked.clear();
		insert("ok", 0, -1);
		// After the batch, run() keeps polling; the one new event is picked up, then interrupt
		// must end the loop within 10 s.
		Thread thread = pollUntilAsked();
		thread.interrupt();
		thread.join(10000);
		assertFalse(thread.isAlive());
		assertEquals(1, asked.size());
	}

	@Test
	public void aThrowingHandlerClosesTheConnectionAndPollingGoesOn() throws Exception {
		insert("boom", 0, -1);
		try {
			// The handler's exception comes out of processTriggerEvents, and it is caught here so
			// the test can go on.
			cron.processTriggerEvents();
		} catch (IllegalStateException e) {
		}
		// The only recorded session must already be closed once the exception has passed.
		assertFalse(sessions.keySet().iterator().next().getSession().isOpen());

		asked.clear();
		Thread thread = pollUntilAsked();
		thread.join(1000);
		// Still alive after a second means the earlier exception did not stop run(); the interrupt
		// then ends it.
		assertTrue("polling stopped", thread.isAlive());
		thread.interrupt();
		thread.join(10000);
	}

	/** Runs the cron's polling loop in a thread until it has asked for an event (or died). */
	private Thread pollUntilAsked() throws InterruptedException {
		Thread thread = new Thread() {
			public void run() {
				try {
					// run() ends on InterruptedException, and that is the normal way to stop the
					// thread.
					cron.run();
				} catch (InterruptedException e) {
				}
			}
		};
		thread.start();
		// Checks every 50 ms; returns once the cron has asked about any event, or as soon as the
		// thread has ended.
		while (asked.isEmpty() && thread.isAlive()) {
			Thread.sleep(50);
		}
		return thread;
	}
}
