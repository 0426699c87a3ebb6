/*
 * Wraps one address string, stored as given and returned unchanged by getAddress.
 */
package com.galvedex.btbattery.events;

public class EventDeviceConnected {
	private String iAddress;

	public EventDeviceConnected(String aAddress) {
		iAddress = aAddress;
	}

	public String getAddress() {
		return iAddress;
	}

}
