/*
 * Drives one GATT connection as a chain of asynchronous callbacks. connect() opens the link; on
 * connection the name is checked, EncryptUtils.getType gets the last six name characters, and
 * services are discovered. Discovery turns on notifications for fff4 by writing the 2902
 * descriptor, and a successful descriptor write sends the first command. Each notification is
 * passed to BlueDataUtils and posted as an event, then the next command is written to fff6; once
 * the sequence ends, an RSSI read follows, and the RSSI result creates or updates a Sync whose
 * task starts the next iteration. On disconnect the Sync is stopped, and the link is reopened
 * unless disconnect(true) cleared iNeedReconnection.
 */
package com.galvedex.btbattery.Services;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.galvedex.btbattery.Utils.EncryptUtils;
import com.galvedex.btbattery.Utils.Sync;
import com.galvedex.btbattery.events.EventDeviceCharacteristicUpdated;
import com.galvedex.btbattery.events.EventDeviceConnected;
import com.galvedex.btbattery.events.EventDeviceDisconnected;
import com.galvedex.btbattery.events.EventDeviceRssiUpdated;

import java.math.BigInteger;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class BleGattManager {

    private final static String LOG_TAG = "BleGattManager";

    /**
     * These UUIDs are 16-bit IDs within the Bluetooth base UUID; 2902 is the standard Client
     * Characteristic Configuration descriptor, which turns notifications on.
     */
    private final static UUID	SERVICE_UUID_VALUES = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public  final static UUID	NOTIFICATIONS_UUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    public	final static UUID	CHARACTERISTIC_TX_UUID = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    public	final static UUID	NOTIFICATIONS_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Null before connect() and after the final close() in the disconnect handler.
     */
    private BluetoothGatt iGatt = null;
    private Context    	iContext;

    private BluetoothDevice iDevice;
    /**
     * Set by connect() and cleared only by disconnect(true); the STATE_DISCONNECTED handler reads
     * it to choose between reconnecting and closing.
     */
    private boolean           iNeedReconnection = false;
    private boolean           iConnected = false;
    /**
     * One buffer serves the whole connection; the GATT callbacks and the Sync task on the main
     * thread both move its cursor.
     */
    private BleCommandBuffer  iCommandBuffer = new BleCommandBuffer();
    /**
     * Created on the first RSSI result, stopped and cleared on disconnect, so each new connection
     * gets a new one.
     */
    private Sync              iDataRefreshTimer = null;


    public BleGattManager(Context aContext) {

        iContext = aContext;
    }


    public void connect(BluetoothDevice aDevice) {

        if (iGatt != null) {
            Log.e(LOG_TAG, "SECOND CONNECT on the same BleGattManager!");
            // Closing the old client before replacing it leaves only one open GATT client from
            // this manager.
            iGatt.close();
        }

        iDevice = aDevice;
        iNeedReconnection = true;
        // autoConnect false makes a direct connection attempt; the outcome arrives in
        // onConnectionStateChange.
        iGatt = iDevice.connectGatt(iContext, false, iGattCallback);
    }

    public void disconnect(boolean permanent) {

        // disconnect(false) also drops the link, but the disconnect handler then calls
        // iGatt.connect() again because iNeedReconnection stays true.
        if (iGatt != null) {
            if (permanent) {
                iNeedReconnection= false;
            }
            doDisconnectFromDevice();
        }
    }

    private void doDisconnectFromDevice() {

        // Asynchronous; the handler for STATE_DISCONNECTED does the cleanup.
        iGatt.disconnect();
    }

    private final BluetoothGattCallback iGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            Log.d(LOG_TAG, "Connection was changed, status:"+status+" new state:"+newState);

            // Other states, such as connecting or disconnecting, match no case and are ignored.
            switch (newState) {

                case BluetoothGatt.STATE_CONNECTED:
                    final  BluetoothDevice device = gatt.getDevice();
                    final String deviceName = device.getName();

                    // A device without a name is dropped permanently, and no EventDeviceConnected
                    // is posted.
                    if (deviceName == null) {
                        disconnect(true);
                        break;
                    }

                    iConnected = true;
                    // "ABC123456" gives "123456"; a name shorter than 6 characters is taken whole.
                    final String postfix = deviceName.substring(Math.max(0, deviceName.length() - 6)); //gets last 6 characters
                    EventBus.getDefault().post(new EventDeviceConnected(device.getAddress()));

                    // The return value is unused; onCharacteristicChanged later branches on
                    // EncryptUtils.iDeviceType.
                    EncryptUtils.getType(postfix);
                    iCommandBuffer.resetCounter();
                    // Nothing is sent yet; the chain continues in onServicesDiscovered.
                    iGatt.discoverServices();

                    break;

                case BluetoothGatt.STATE_DISCONNECTED:

                    Log.d(LOG_TAG, "onConnectionStateChange(): Device was disconnected: " + iDevice.getAddress());

                    iConnected = false;

                    // Stopping the Sync keeps its task from writing commands to a dropped link.
                    if (iDataRefreshTimer != null) {
                        iDataRefreshTimer.stop();
                        iDataRefreshTimer = null;
                    }

                    EventBus.getDefault().post(new EventDeviceDisconnected(gatt.getDevice().getAddress()));

                    if (iNeedReconnection)  {
                        // Reuses the same BluetoothGatt object, so callbacks keep arriving at
                        // iGattCallback.
                        iGatt.connect();
                    } else {
                        // Closing and clearing iGatt lets a later connect() start fresh without
                        // closing anything first.
                        iGatt.close();
                        iGatt = null;
                    }
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(LOG_TAG, "onServicesDiscovered() : " + status);

            // On a failed discovery the link stays up, but no descriptor write happens and no
            // command is ever sent.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                final BluetoothGattService service =  gatt.getService(SERVICE_UUID_VALUES);
                if(service == null) {
                    disconnect(true);
                    return;
                }

                final BluetoothGattCharacteristic  notify =  service.getCharacteristic(NOTIFICATIONS_UUID);
                if (notify != null) {
                    // This only enables local delivery of notifications; the descriptor write
                    // below is what asks the device to send them.
                    boolean done = gatt.setCharacteristicNotification(notify, true);
                    if (done) {
                        BluetoothGattDescriptor  desc = notify.getDescriptor(NOTIFICATIONS_DESCRIPTOR_UUID); // subscribing to notification;
                        if (desc != null) {
                            desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            // If the descriptor is missing, or this write is not accepted,
                            // onDescriptorWrite never fires and no command is ever sent.
                            done =  gatt.writeDescriptor(desc);
                        }
                        Log.d(LOG_TAG, "doSubscribeForCharacteristicChanges(): writeDescriptor " +done);

                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.d(LOG_TAG, "onCharacteristicRead()");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            // Compared as strings, so it matches NOTIFICATIONS_UUID.toString() only in the same
            // lowercase form.
            final String uuid = characteristic.getUuid().toString().trim();

            if (NOTIFICATIONS_UUID.toString().equals(uuid) ) {
                final byte [] data = characteristic.getValue();

                // For type 1 the decrypted copy is only logged; dealData receives the raw
                // notification bytes.
                if (EncryptUtils.iDeviceType == 1) {
                    byte[] dataDecr = EncryptUtils.encryCode(data);
                    Log.d(LOG_TAG, "DECRYPTED DATA: " + new String (dataDecr));
                    new BlueDataUtils().dealData(data);
                } else {
                    new BlueDataUtils().dealDataTwo(data);
                }
                EventBus.getDefault().post(new EventDeviceCharacteristicUpdated());
            }

            // Runs for a notification from any characteristic, so each incoming notification sends
            // the next command; after the last one, an RSSI read follows.
            if (!iCommandBuffer.isEndOfSequence()) {
                doSendNextCommand(gatt);
            } else {
                final boolean result = gatt.readRemoteRssi();
                Log.d(LOG_TAG, "RSSI read initiated: " + result);
            }

            Log.d(LOG_TAG, "onCharacteristicChanged(): "+characteristic.getUuid().toString() );
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.d(LOG_TAG, "onDescriptorWrite()");

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The first call after the descriptor write has iIteration 0 and so loads the full
                // command set.
                iCommandBuffer.nextIteration();

                doSendNextCommand(gatt);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);

            // The event is posted only on success, but the refresh is scheduled either way.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                EventBus.getDefault().post(new EventDeviceRssiUpdated(rssi));
            }

            if (iDataRefreshTimer == null) {
                // The Handler uses the main looper, so the task runs on the main thread and uses
                // the gatt object captured from this callback.
                iDataRefreshTimer = new Sync(new Handler(Looper.getMainLooper()), () -> {
                    Log.d(LOG_TAG, "Lambda entrance is detected");
                    iCommandBuffer.nextIteration();
                    // doSendNextCommand returns false at the end of the sequence, when the service
                    // is missing, or when the write is rejected; the refresh is then passed to
                    // update() again.
                    if (!doSendNextCommand(gatt)) {
                        Log.w(LOG_TAG, "Data refresh is rescheduled. Some BLE concurency in commands detected");
                        iDataRefreshTimer.update(BleManager.DATA_READ_INTERVAL);
                    }
                }).now();
            } else {
                // Later RSSI results pass DATA_READ_INTERVAL to the existing Sync through
                // update().
                iDataRefreshTimer.update(BleManager.DATA_READ_INTERVAL);
            }
        }

        private boolean doSendNextCommand(BluetoothGatt gatt) {

            if (iCommandBuffer.isEndOfSequence()) {
                return false;
            }

            final byte[] command = iCommandBuffer.getCurrentCommand();
            // BigInteger(1, bytes) reads the bytes as a positive number, so leading zero bytes do
            // not appear in the hex log.
            Log.d(LOG_TAG, "COMMAND: " + (new BigInteger(1, command).toString(16)));

            // Every outgoing command is encrypted, whatever the device type.
            final byte[] commandEnc = EncryptUtils.encryCode(command);

            final BluetoothGattService service =  gatt.getService(SERVICE_UUID_VALUES);
            if(service == null) {
                Log.e(LOG_TAG, "Something nasty has happened. Service is NULL on successful onDescriptorWrite()");
                return false;
            }

            final BluetoothGattCharacteristic  charac = service.getCharacteristic(CHARACTERISTIC_TX_UUID);
            charac.setValue(commandEnc);
            // No-response writes do not wait for a write confirmation; the pace comes from the
            // notifications that answer each command.
            charac.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            // Android allows only one outstanding GATT operation, so this returns false while
            // another is pending; the cursor then stays put and the same command is sent on the
            // next attempt.
            final boolean writeSuccess = gatt.writeCharacteristic(charac);
            if (!writeSuccess) {
                Log.e(LOG_TAG, "writeCharacteristic() was failed! Seems engine is busy");
                return  false;
            };

            // The cursor moves only after the write was accepted, so a rejected write never skips
            // a command.
            if (!iCommandBuffer.isEndOfSequence()) {
                iCommandBuffer.increaseCounter();
            }
            return true;
        }

    };

    /**
     * Needs a non-null iGatt with discovered services; before discovery getServices() returns an
     * empty list and nothing is logged.
     */
    public void doDumpServicesAndCharacteristics() {

        for (BluetoothGattService service : iGatt.getServices() ) {

            Log.i(LOG_TAG, "DUMP: service UUID: " + service.getUuid().toString());

            final List<BluetoothGattCharacteristic> characList = service.getCharacteristics();
            if(characList == null)
                continue;

            for (BluetoothGattCharacteristic charac : characList) {

                Log.d(LOG_TAG, "DUMP: characteristic UUID: "+ charac.getUuid());

                for(BluetoothGattDescriptor desc: charac.getDescriptors()) {

                    final byte[] value = desc.getValue();

                    Log.d(LOG_TAG, "DUMP: descriptor: " + desc.getUuid() +" =="+
                            (value!=null? ( new BigInteger( 1, value ).toString(16) ):null) );
                }
            }
        }
    }

    // Returns the device passed to connect(), or null if none
    @Nullable
    public BluetoothDevice getConnectedDevice(){
        return iDevice;
    }

    /**
     * True from a named STATE_CONNECTED until the next STATE_DISCONNECTED.
     */
    public boolean isConnected() {
        return iConnected;
    }
}
