package com.ixdaro.health.monitor;

/**
 * An event telling how a part of the application is doing, described by its
 * {@link Object#toString()}.
 */
public interface IHealthEvent {

	/**
	 * @return the lowest verbosity at which the event is logged: 1 for failures, higher for less
	 *         urgent events
	 */
	int getVerbosity();

}
