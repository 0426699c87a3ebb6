/*
 * Holds no fields or state; an instance conveys nothing beyond its type.
 */
package com.galvedex.btbattery.events;

public class EventDeviceCharacteristicUpdated {
	public EventDeviceCharacteristicUpdated() {
	}
}
