/*
 * Chooses the handler for a TriggerEvent; null means none exists.
 */
package net.raldarel.common.triggers;

import net.raldarel.common.data.TriggerEvent;

public abstract class TriggerEventHandlerFactory {
	public abstract TriggerEventHandler getTriggerEventHandler(TriggerEvent triggerEvent);
}
