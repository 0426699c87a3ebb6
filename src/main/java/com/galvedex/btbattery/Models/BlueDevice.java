/*
 * Pairs a Bluetooth device with a signal strength; the device is fixed at construction, while
 * setRssi overwrites the RSSI so one object can follow later sightings.
 */
package com.galvedex.btbattery.Models;

import android.bluetooth.BluetoothDevice;

/**
 * A scanned device with the RSSI of its latest sighting.
 */
public class BlueDevice {
    private final BluetoothDevice device;
    private int rssi;

    public BlueDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
