/*
 * Polls the triggerevent table forever and passes each pending event to a handler from the
 * subclass's factory. An event is pending when it was never processed and either never failed, or
 * failed at least two hours ago and was created within the last two days. A failed event is
 * therefore retried roughly every two hours until it is two days old. The outcome is recorded in
 * the event's date fields. A RuntimeException in one pass is logged and the loop continues;
 * interruption during the sleep ends run.
 */
package net.raldarel.common.triggers;

import java.util.Date;
import java.util.List;

import net.raldarel.common.FormatUtility;
import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.data.TriggerEvent;
import net.raldarel.common.util.DatabaseRoutines;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.joda.time.DateTime;

public abstract class TriggerEventHandlerCron {

	private static Logger log = Logger.getLogger(TriggerEventHandlerCron.class);
	/**
	 * Converted to milliseconds when sleeping, i.e. 15000 ms between passes.
	 */
	private static final int SECONDS_TO_SLEEP = 15;
	/**
	 * After this many events the interface is closed and reopened, so one session does not serve
	 * the whole batch.
	 */
	private static final int DB_RESET_INTERVAL = 50;

	public void run() throws InterruptedException {
		while (true) {
			
			try {
				processTriggerEvents();
			} catch (RuntimeException e) {
				log.error(e, e);
			}
			Thread.sleep(SECONDS_TO_SLEEP * 1000);
		}

	}

	protected void processTriggerEvents() {
		PersistenceInterface pi = getDBConnection();
		
		// Both limits are computed once per pass and embedded in the query as SQL string literals.
		String dateCreatedLowerLimit = FormatUtility.getDateTimeSQLString(new DateTime().minusDays(2).toDate());
		String dateFailedLowerLimit = FormatUtility.getDateTimeSQLString(new DateTime().minusHours(2).toDate());		

		try {
			@SuppressWarnings("unchecked")
			List<Long> unprocessedTriggerEvents = pi
					.getSession()
					.createSQLQuery(
							"select id from triggerevent where (dateprocessed is null and datefailed is null) or (dateprocessed is null and datefailed <= '" + dateFailedLowerLimit + "' and datecreated >= '" + dateCreatedLowerLimit + "') order by id asc").addScalar("id", Hibernate.LONG).list();
			for (int i = 0; i < unprocessedTriggerEvents.size(); i++) {
				long triggerEventId = unprocessedTriggerEvents.get(i);

				TriggerEvent triggerEvent = (TriggerEvent) DatabaseRoutines
						.getObjectById(pi, triggerEventId, TriggerEvent.class);
				processTriggerEvent(pi, triggerEvent);

				// Index 0 is skipped, so resets happen after the 51st, 101st, ... event (i = 50,
				// 100, ...).
				if (i != 0 && i % DB_RESET_INTERVAL == 0) {
					pi.close();
					pi = getDBConnection();
				}
			}
		} finally {
			// Closes whichever interface is current, including one opened by a reset.
			pi.close();
		}
	}

	protected void processTriggerEvent(PersistenceInterface pi,
			TriggerEvent triggerEvent) {

		TriggerEventHandler handler = getTriggerEventHandlerFactory()
				.getTriggerEventHandler(triggerEvent);

		// With no handler neither date is set, so the event stays pending and is selected again on
		// every pass.
		if (handler != null) {
			handler.setPi(pi);
			if (handler.handleTriggerEvent()) {
				triggerEvent.setDateProcessed(new Date());
				log.info("Handled TriggerEvent " + triggerEvent.getId() + " "
						+ triggerEvent.getRecordClass() + " "
						+ triggerEvent.getAction() + " "
						+ triggerEvent.getRecordId());
			} else {
				triggerEvent.setDateFailed(new Date());
				log.warn("Failed to Handle TriggerEvent "
						+ triggerEvent.getId() + " "
						+ triggerEvent.getRecordClass() + " "
						+ triggerEvent.getAction() + " "
						+ triggerEvent.getRecordId());
			}
		} else {
			log.error("Could not locate Trigger Event Handler for Trigger Event " + triggerEvent.getId() + " " + triggerEvent.getRecordClass() + " " 
					+ triggerEvent.getAction() + " from " + getDbName());
		}
	}
	
	protected PersistenceInterface getDBConnection() {
		return new PersistenceInterface(getDbName());
	}

	protected abstract TriggerEventHandlerFactory getTriggerEventHandlerFactory(); 
	
	protected abstract String getDbName();
}
