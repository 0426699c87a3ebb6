/*
 * Stores one address string from the constructor and returns it unchanged, null included.
 */
package com.galvedex.btbattery.events;

public class EventDeviceDisconnected {
    private String iAddress;

    public EventDeviceDisconnected(String aAddress) {
        iAddress = aAddress;
    }

    public String getAddress() {
        return iAddress;
    }
}
