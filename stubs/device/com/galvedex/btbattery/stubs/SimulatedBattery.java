/*
 * Stand-in for a "smartbat" BLE battery, a device that can't be had here, on Robolectric's
 * Bluetooth shadows. Once in range it advertises to running scans, accepts GATT connections, offers
 * service fff0 (fff4 notify, fff6 write) and answers each "+RAA<register><count>" command on fff4
 * with "+RD,<register>" and the register's bytes in hex, computed from the readings below.
 */
package com.galvedex.btbattery.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galvedex.btbattery.Utils.EncryptUtils;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class SimulatedBattery {

    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISING_INTERVAL_MS = 250;

    public final String name;
    public final String address;
    /** A name ending in six digits is a type 1 battery, any other a type 2. */
    public final boolean typeOne;

    // Readings, in the units the battery reports them
    public int soc = 57;
    public int voltageMv = 13245;
    public int currentMa = -1500;
    public int temperatureDeciKelvin = 2983;
    public int fullChargeMah = 100000;
    public int remainingMah = 57000;
    public int minutes = 2280;
    public int cycles = 12;
    public int designMah = 100000;

    private int rssi = -60;
    private boolean inRange;
    private boolean dropping;
    private BluetoothGatt gatt;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SimulatedBattery(Context context, String name, String address) {
        this.name = name;
        this.address = address;
        typeOne = name.substring(name.length() - 6).matches("[0-9]{6}");
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Starts advertising; running scans see the battery from the next advertisement on. */
    public SimulatedBattery bringInRange() {
        inRange = true;
        main.post(this::advertise);
        return this;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
        if (gatt != null) shadowOf(gatt).setRssi(rssi);
    }

    /**
     * Loses the link, as when the battery goes out of reach for a moment. A reconnection the app
     * asks for meanwhile is taken once the drop is over, on the main looper.
     */
    public void drop() {
        dropping = true;
        shadowOf(gatt).notifyDisconnection(address);
        dropping = false;
    }

    private void advertise() {
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (inRange && scanner != null && (gatt == null || !shadowOf(gatt).isConnected())) {
            ScanResult result = new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos());
            for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        main.postDelayed(this::advertise, ADVERTISING_INTERVAL_MS);
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattDescriptor clientConfig = new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        notify.addDescriptor(clientConfig);
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setRssi(rssi);
        shadow.setGattCallback(new Link(shadow.getGattCallback(), notify, clientConfig));
        if (inRange) main.post(() -> shadow.notifyConnection(address));
    }

    /**
     * The reply to one decrypted command: the register's value, low byte first, then its multiplier
     * where it has one; "ERR" for a register this type of battery lacks.
     */
    public String answer(String command) {
        int register = Integer.parseInt(command.substring(4, 6), 16);
        int[] value = typeOne ? registerOfTypeOne(register) : registerOfTypeTwo(register);
        if (value == null) return "ERR";
        StringBuilder reply = new StringBuilder(String.format("+RD,%02X%02X%02X", register, value[0] & 0xFF, (value[0] >> 8) & 0xFF));
        if (value.length > 1) reply.append(String.format("%02X", value[1]));
        return reply.toString();
    }

    private int[] registerOfTypeOne(int register) {
        switch (register) {
            case 0x02: return new int[]{soc};
            case 0x04: return scaled(remainingMah);
            case 0x06: return scaled(fullChargeMah);
            case 0x08: return new int[]{voltageMv};
            case 0x0A: return scaled(currentMa);
            case 0x0C: return new int[]{temperatureDeciKelvin};
            case 0x18: return new int[]{minutes};
            case 0x2C: return new int[]{cycles};
            case 0x3C: return scaled(designMah);
            default: return null;
        }
    }

    private int[] registerOfTypeTwo(int register) {
        switch (register) {
            case 0x10: return scaled(fullChargeMah);
            case 0x17: return new int[]{cycles};
            case 0x18: return scaled(designMah);
            default: return null;
        }
    }

    /** A signed 16-bit value and the multiplier that brings it back to the reading. */
    private static int[] scaled(int reading) {
        int multiplier = 1;
        while (Math.abs(reading / multiplier) > 0x7FFF) multiplier *= 10;
        return new int[]{reading / multiplier, multiplier};
    }

    /** The app's callback, seen from the battery: each command written to fff6 is answered on fff4. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;
        private final BluetoothGattDescriptor clientConfig;

        Link(BluetoothGattCallback app, BluetoothGattCharacteristic notify, BluetoothGattDescriptor clientConfig) {
            this.app = app;
            this.notify = notify;
            this.clientConfig = clientConfig;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt link, BluetoothGattCharacteristic written, int status) {
            app.onCharacteristicWrite(link, written, status);
            if (!WRITE.equals(written.getUuid())) return;
            byte[] reply = EncryptUtils.encryCode(answer(new String(EncryptUtils.encryCode(written.getValue()))).getBytes());
            main.post(() -> {
                if (shadowOf(link).isConnected()
                        && Arrays.equals(clientConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notify.setValue(reply);
                    app.onCharacteristicChanged(link, notify);
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int newState) {
            // The shadow's connect() answers at once, inside the drop, which then marks the link
            // down again: the battery takes that reconnection after the drop instead.
            if (dropping && newState == BluetoothGatt.STATE_CONNECTED) {
                main.post(() -> shadowOf(link).notifyConnection(address));
                return;
            }
            app.onConnectionStateChange(link, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            app.onServicesDiscovered(link, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt link, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(link, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt link, int rssi, int status) {
            app.onReadRemoteRssi(link, rssi, status);
        }
    }
}
