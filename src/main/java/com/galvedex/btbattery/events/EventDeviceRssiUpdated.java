/*
 * Immutable holder for one int level, fixed at construction, no range checks.
 */
package com.galvedex.btbattery.events;

public class EventDeviceRssiUpdated {
	private final int iLevel;

	public EventDeviceRssiUpdated(int level) {
		iLevel = level;
	}

	public int getLevel() {
		return iLevel;
	}
}
