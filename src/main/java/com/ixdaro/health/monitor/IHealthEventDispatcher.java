package com.ixdaro.health.monitor;

import com.ixdaro.properties.impl.IxdaRoProperty;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dispatches {@link IHealthEvent health events}.
 */
public interface IHealthEventDispatcher {

	/**
	 * Logs the event if the verbosity set by {@link IxdaRoProperty#HEALTH_TAGS_PROPERTY} reaches
	 * the event's. A verbosity of zero, or none, logs nothing.
	 *
	 * @param event the event
	 */
	static void onEvent(IHealthEvent event) {
		final int verbosity = Integer.getInteger(IxdaRoProperty.HEALTH_TAGS_PROPERTY.getKey(), 0);
		if (verbosity > 0 && verbosity >= event.getVerbosity()) {
			Logger.getLogger(IHealthEventDispatcher.class.getName()).log(Level.INFO, "{0}", event);
		}
	}

}
