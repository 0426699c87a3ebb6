/*
 * Runs a BLE scan and reports battery devices to an IBleScanStatusObserver. startDeviceScanning()
 * gets the adapter from the BluetoothManager system service, then checks location permission,
 * location and Bluetooth; if any check fails, the observer gets SCAN_FAILED_BT_OFF. One
 * ScanCallback is built and reused, so stopScan receives the same instance that startScan got.
 * Each result that Utils.isBatteryDevice accepts is passed to the observer with its RSSI. Below
 * Lollipop no scan starts and isScanning stays false.
 */
package com.galvedex.btbattery.Services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galvedex.btbattery.Utils.Utils;

import java.util.List;

public class BleScanManager {

    private static final String LOG_TAG = "BleScanManager";

    private Context                iContext = null;
    private IBleScanStatusObserver iBleScanStatusObserver = null;

    private BluetoothAdapter       iBluetoothAdapter = null;
    /**
     * Cached after first use and reused on later starts.
     */
    private BluetoothLeScanner     iBleScanner = null;

    /**
     * Kept in a field because stopScan identifies the scan to stop by the callback instance that
     * was passed to startScan.
     */
    private ScanCallback		   iScanCallback = null;

    /**
     * Set only after startScan returns and cleared in stopDeviceScanning, so callers can tell
     * whether a scan really started.
     */
    private boolean 			   isScanning = false;

    public BleScanManager(Context aContext, IBleScanStatusObserver aBleScanStatusObserver) {

        iContext = aContext;
        iBleScanStatusObserver = aBleScanStatusObserver;

    }

    public boolean startDeviceScanning() {

        final BluetoothManager bluetoothManager = (BluetoothManager)iContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing BluetoothManager gives a null adapter, and the method then returns false.
        iBluetoothAdapter = (bluetoothManager!=null) ? bluetoothManager.getAdapter() : null;

        if (iBluetoothAdapter != null) {
            doScanningBleDevices();
            // Returns true even when doScanningBleDevices gave up early, so callers must check
            // isScanning() as well.
            return true;
        } else {
            Log.e(LOG_TAG, "iBluetoothAdapter isn't initialized");
            return false;
        }
    }

    public void stopDeviceScanning() {

        if (isScanning()) {

            // Cleared before stopping, so the flag is false even if stopScan throws.
            isScanning = false;

            // stopScan is skipped while Bluetooth is off, because the scanner throws
            // IllegalStateException in that state.
            if (iBluetoothAdapter != null && iBluetoothAdapter.isEnabled()) {

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        iBleScanner.stopScan(iScanCallback);
                    }
                } catch (IllegalStateException E) {
                    Log.e(LOG_TAG, "stopDeviceScanning(): something wrong with scanCallback");
                }
            }
        }
    }

    public boolean isScanning() {
        return isScanning;
    }

    private void doScanningBleDevices() {

        // All three checks report the same SCAN_FAILED_BT_OFF code, so the observer cannot tell
        // which one failed.
        if (!Utils.isLocationPersmissionEnabled(iContext) ||
                !Utils.isLocationEnabled(iContext) ||
                !Utils.isBluetoothEnabled(iContext) ) {

            iBleScanStatusObserver.onBleScanFailed(IBleScanStatusObserver.SCAN_FAILED_BT_OFF);
            return;
        }

        // A second start while a scan runs is ignored; the running scan keeps its callback.
        if (isScanning()) {
            Log.w(LOG_TAG, "we're trying launch scanning again while active");
            return;
        }

        initScanCallback();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (iBleScanner == null)
                    iBleScanner = iBluetoothAdapter.getBluetoothLeScanner();

                iBleScanner.startScan(iScanCallback);
                // Set only after startScan returns without throwing; on IllegalStateException the
                // flag stays false.
                isScanning = true;

            }
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "seems callback wasn't properly created, check the code above");
        }

    }

    private void initScanCallback(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Built only once per manager, so a restart reuses the callback that stopScan needs.
            if (iScanCallback == null) {

                iScanCallback = new ScanCallback() {

                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        BluetoothDevice device = result.getDevice();

                        String deviceName = result.getDevice().getName();
                        String address = result.getDevice().getAddress();
                        int rssi = result.getRssi();

                        String resultString = "deviceName = " + deviceName + ", address = " + address + ", rssi = " + rssi;
                        Log.i(LOG_TAG, "found a new device: " + resultString);

                        if (Utils.isBatteryDevice(device)) {
                            Log.i(LOG_TAG, "Battery was found");
                            iBleScanStatusObserver.onDeviceFound(device, rssi);
                        }
                    }

                    @Override
                    public void onBatchScanResults(List<ScanResult> results) {

                    }

                    @Override
                    public void onScanFailed(int errorCode) {

                        super.onScanFailed(errorCode);

                        // Android scan error codes go to the same observer method as
                        // SCAN_FAILED_BT_OFF.
                        iBleScanStatusObserver.onBleScanFailed(errorCode);
                    }
                };
            }
        }
    }

}
