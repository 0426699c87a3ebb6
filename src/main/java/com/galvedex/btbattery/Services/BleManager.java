/*
 * Holds at most one BleScanManager and one BleGattManager, replacing each with a fresh instance on
 * restart. startScanning() posts EventDeviceScanningStarted only when the scan really runs, and
 * EventDeviceScanningStopped when no adapter is found. connect() disconnects any earlier
 * connection for good before opening a new one, and disconnect() does the same teardown. The query
 * methods return false or null when no manager exists.
 */
package com.galvedex.btbattery.Services;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.galvedex.btbattery.events.EventDeviceScanningStarted;
import com.galvedex.btbattery.events.EventDeviceScanningStopped;

import org.greenrobot.eventbus.EventBus;

public class BleManager {

    private final String LOG_TAG = "BleManager";

    /**
     * BleGattManager passes this to Sync.update() between command iterations.
     */
    public static final long DATA_READ_INTERVAL = 100;

    /** All might be null if not used  */
    private BleScanManager  iScanManager = null;
    private BleGattManager  iGattManager = null;

    public BleManager() {

    }

    public void startScanning(Context aContext, IBleScanStatusObserver aObserver) {

        // A scan still running is stopped first, so two scanners never run at once.
        if (iScanManager != null) {
            iScanManager.stopDeviceScanning();
            Log.d(LOG_TAG, "startScanning(): previous scan wasn't properly completed");
            iScanManager = null;
        }

        iScanManager = new BleScanManager(aContext, aObserver);

        // False only when there is no Bluetooth adapter.
        if (!iScanManager.startDeviceScanning()) {
            Log.d(LOG_TAG, "startDeviceScanning(): returned false");
            EventBus.getDefault().post(new EventDeviceScanningStopped());
        } else {
            // startDeviceScanning() returns true even when the permission, location or Bluetooth
            // checks failed and the observer got onBleScanFailed; then isScanning() is false and
            // the manager is dropped without posting an event.
            if (iScanManager.isScanning())
                EventBus.getDefault().post(new EventDeviceScanningStarted());
            else
                iScanManager = null;
        }
    }

    public void stopScanning() {

        if (iScanManager != null) {
            iScanManager.stopDeviceScanning();
            iScanManager = null;
            EventBus.getDefault().post(new EventDeviceScanningStopped());
        } else {
            Log.i(LOG_TAG,"Scanning has been stopped without instantiated iScanManager");
        }
    }

    public boolean isScanning(){

        if (iScanManager != null )
            return iScanManager.isScanning();
        else
            return false;
    }

    public void connect(Context aContext, BluetoothDevice aDevice) {

        if (iGattManager != null) {
            Log.e(LOG_TAG, "Trying connect to another device while the first wasn't disconnected!!");
            // Permanent, so the old manager does not reconnect after it is replaced.
            iGattManager.disconnect(true);
            iGattManager = null;
        }
        iGattManager = new BleGattManager(aContext);
        iGattManager.connect(aDevice);
    }

    public void disconnect() {
        if (iGattManager != null) {
            // disconnect(true) clears reconnection, so the old link closes instead of reopening.
            iGattManager.disconnect(true);
            iGattManager = null;
        }
    }

    public boolean isConnected() {
        return (iGattManager != null && iGattManager.isConnected());
    }

    public String getConnectedDeviceName() {
        if (iGattManager != null) {
            BluetoothDevice device = iGattManager.getConnectedDevice();
            // BluetoothDevice.getName() can return null, for example when the remote name is not
            // known.
            return (device != null) ? device.getName() : null;
        }
        return null;
    }

}
