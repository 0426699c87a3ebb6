/*
 * The callback contract for a BLE scan: it reports a failure code, or each device found with its
 * RSSI.
 */
package com.galvedex.btbattery.Services;

import android.bluetooth.BluetoothDevice;

public interface IBleScanStatusObserver {

    public static final int SCAN_FAILED_BT_OFF = 0x80;

    public void onBleScanFailed(int errorcode);

    public void onDeviceFound(BluetoothDevice device, int rssi);

}
