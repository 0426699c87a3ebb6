/*
 * Stateless marker object: only its type distinguishes it from other objects.
 */
package com.galvedex.btbattery.events;

public class EventDeviceScanningStarted {
	public EventDeviceScanningStarted() {
	}
}
