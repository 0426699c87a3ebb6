/*
 * Stateless marker object: carries no data, so only its type matters.
 */
package com.galvedex.btbattery.events;

public class EventDeviceScanningStopped {
	public EventDeviceScanningStopped() {
	}
}
