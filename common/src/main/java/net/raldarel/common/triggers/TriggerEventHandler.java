/*
 * Base for a handler of one TriggerEvent: the event is fixed at construction, the persistence
 * interface is set later through setPi, and the handler reports its outcome as a boolean.
 */
package net.raldarel.common.triggers;

import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.data.TriggerEvent;

public abstract class TriggerEventHandler {
	private TriggerEvent triggerEvent;
	private PersistenceInterface pi;
	
	
	public TriggerEventHandler(TriggerEvent triggerEvent) {
		super();
		this.setTriggerEvent(triggerEvent);
	}
	
	/**
	 * True makes the cron set dateProcessed; false makes it set dateFailed.
	 */
	public abstract boolean handleTriggerEvent();

	public TriggerEvent getTriggerEvent() {
		return triggerEvent;
	}

	public void setTriggerEvent(TriggerEvent triggerEvent) {
		this.triggerEvent = triggerEvent;
	}

	public PersistenceInterface getPi() {
		return pi;
	}

	public void setPi(PersistenceInterface pi) {
		this.pi = pi;
	}

	
	
	
}
