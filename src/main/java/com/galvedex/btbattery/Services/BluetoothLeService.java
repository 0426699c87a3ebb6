/*
 * A bound Android service that owns one GATT connection to the battery, writes encrypted request
 * frames to it on a timer, and turns its notifications into Commons values and local broadcasts.
 * connect opens the link. onServicesDiscovered marks it connected, enables notifications and
 * starts the frame cycle. onCharacteristicChanged passes each notification to BlueDataUtils. A 50
 * ms timer started in onCreate reads RSSI and writes one frame per tick: two passes over type3Data
 * first, then type1 and type2 frames in a 3:1 ratio. The connection flags and the target address
 * are shared through BluStaValue.
 */
package com.galvedex.btbattery.Services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.galvedex.btbattery.Utils.EncryptUtils;
import com.galvedex.btbattery.app.MyApp;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BluetoothLeService extends Service {

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private BluetoothGatt mBluetoothGatt;
	private String mBluetoothDeviceAddress;

	/**
	 * The instance that frames are written through, taken from MyApp after services are
	 * discovered; until then both senders do nothing.
	 */
	BluetoothLeService bluetoothLeService;
	/**
	 * Gates the timer's sending; set on successful discovery and cleared when the link drops.
	 */
	boolean isConnected = false;// 是否连接状态
	public LocalBroadcastManager lbm;

	@Override
	public void onCreate() {
		super.onCreate();
		isConnected = false;
		lbm = LocalBroadcastManager.getInstance(this);
		// Each tick reads RSSI only while connected with a live gatt, then sends at most one
		// frame.
		task = new TimerTask() {
			@Override
			public void run() {
				if (BluStaValue.deviceConnctState && mBluetoothGatt != null) {
					mBluetoothGatt.readRemoteRssi();
				}
				// cntType3 counts finished passes over type3Data and is reset on each discovery,
				// so every new connection starts with the type3 frames again.
				if (cntType3<2) {
					sendValue3();
				} else {
					sendValue12();
				}
			}
		};
		rssiTimer = new Timer();
		if(task!=null){
			// No delay and a 50 ms period: up to 20 frames per second, and 20 RSSI reads, which
			// onReadRemoteRssi averages about once a second.
			rssiTimer.schedule(task, 0, 50);
		}		
	}



	public BluetoothLeService getService() {
		return this;
	}
	int cntRssi = 0;
	
	int cntType2 = 0;
	int cntType3 = 0;
	
	int cntRssiRead = 0;
	int indexType1 = 0;
	int indexType2 = 0;
	int indexType3 = 0;
	int sumRssi = 0;
	Timer rssiTimer;
	TimerTask task;
	/**
	 * The wrap happens before the write, so the pass count rises on the tick after the last frame.
	 * With 3 frames, ticks 1-3 send frames 0-2, tick 4 wraps (count 1) and sends frame 0, and tick
	 * 7 wraps (count 2) and sends frame 0, so 7 type3 frames go out before sendValue12 takes over.
	 */
	private void sendValue3() {
		if (isConnected && bluetoothLeService != null) {
			if (indexType3 >= BluStaValue.type3Data.size()) {
				indexType3=0;
				cntType3++;
			}
			bluetoothLeService.writeValue(
					BluStaValue.type3Data.get(indexType3));
			indexType3++;
		} else {
			return;
		}
	}
	
	private void sendValue12() {
		if (isConnected && bluetoothLeService != null) {
			// The two indices wrap on their own, so the type1 and type2 lists may differ in
			// length.
			if (indexType1 >= BluStaValue.type1Data.size()) {
				indexType1 = 0;
			}
			if (indexType2 >= BluStaValue.type2Data.size()) {
				indexType2 = 0;
			}
			// cntType2 counts the type1 frames since the last type2 one: every round sends three
			// type1 frames, then one type2.
			if(cntType2==3){
				bluetoothLeService.writeValue(
						BluStaValue.type2Data.get(indexType2));
				indexType2++;
				
				cntType2=0;
			}else{
				bluetoothLeService.writeValue(
						BluStaValue.type1Data.get(indexType1));
				indexType1++;
				cntType2++;
			}	
		} else
			return;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt,
				int status, int newState) {

				// Clearing the disconnect flag here makes any later drop count as unrequested
				// unless disconnect() is called again.
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					// 连接成功后调用discoverServices去发现设备中所拥有的services
					
					 mBluetoothGatt.discoverServices();
					
					BluStaValue.deviceDisconnState = false;
				} else {

					// A false flag means the drop was not requested: reconnect to the same
					// address, then report ACTION_IMPROPER_DISCONNECT. With Bluetooth off, or
					// while connect() has not yet set mBluetoothDeviceAddress, it only reports.
					if (BluStaValue.deviceDisconnState == false) {
						// Drops from any device other than the current target are ignored
						// entirely.
						if (BluStaValue.deviceAddress.equals(gatt.getDevice()
								.getAddress())) {
							boolean state = false;
							// The loop body runs at most once: every branch either breaks or sets
							// state to true.
							while (state == false) {
								if(!mBluetoothAdapter.isEnabled()){
									break;
								}
								if (mBluetoothDeviceAddress != null
										&& BluStaValue.deviceAddress
												.equals(mBluetoothDeviceAddress)) {
									if (mBluetoothGatt != null) {
										mBluetoothGatt.close();
										mBluetoothGatt = null;
									}
									connect(mBluetoothDeviceAddress);
									state = true;
								} else {
									break;
								}
							}
						}else{
							return;
						}
						lbm.sendBroadcast(new Intent(BluStaValue.ACTION_IMPROPER_DISCONNECT));
						isConnected = false;
					} else {
						// A requested disconnect of the current target closes the gatt, clears the
						// connected flag and reports ACTION_DISCONNECT.
						if (!gatt.getDevice().getAddress()
								.equals(BluStaValue.deviceAddress)) {
							return;
						}
							mBluetoothGatt.close();
							BluStaValue.deviceConnctState = false;
							lbm.sendBroadcast(new Intent(
									BluStaValue.ACTION_DISCONNECT));
							isConnected = false;
						}
					
				}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				 BluStaValue.deviceConnctState=true;
				 BluStaValue.connectedDevice = gatt.getDevice();
				 // If Bluetooth was turned off by now, the connected flag set above stays, but
				 // notifications, the ACTION_CONNECT broadcast and sending are all skipped.
				 if(mBluetoothAdapter.isEnabled()){
					startNotification(BluStaValue.SERVICE_UUID,BluStaValue.NOTI_UUID);
					lbm.sendBroadcast(new Intent(BluStaValue.ACTION_CONNECT));
					// Resetting both counters restarts the write cycle with the type3 passes, and
					// then with three type1 frames before the first type2 frame.
					cntType3=0;
					cntType2=0;
					isConnected = true;
					bluetoothLeService = MyApp.getmBluetoothLeService();
				 }
				
			} else {
				// A failed discovery discards the gatt and connects again to the same address.
				mBluetoothGatt.close();
				mBluetoothGatt = null;
				connect(mBluetoothDeviceAddress);
				// 若出错则关闭gatt，并置为null，重新连接
			}
			super.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic) {
			// UUID.toString gives lower-case text, which matches the lower-case constant.
			String UUID = characteristic.getUuid().toString().trim();
			final byte[] b = characteristic.getValue();
			if (UUID.equals(BluStaValue.NOTI_UUID)) {
				if(BluStaValue.deviceType== 1){
					new BlueDataUtils().dealData(b);
				}else{
					new BlueDataUtils().dealDataTwo(b);
				}
				
				// Every notification is decoded, but listeners are told only about frames longer
				// than 3 bytes.
				if (b.length > 3) {
					lbm.sendBroadcast(new Intent(
							BluStaValue.ACTION_RECEIVER_VALUE));
				}

			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
		}

			@Override
			public void onReadRemoteRssi(BluetoothGatt gatt, int rssi,
					int status) {
				super.onReadRemoteRssi(gatt, rssi, status);
			
				// 每20次读取上报一次平均信号强度
				sumRssi += rssi;
				cntRssiRead++;
				if (cntRssiRead == 20) {
					Intent intent = new Intent(BluStaValue.ACTION_RSSI);
					intent.putExtra("rssi", sumRssi / 20);
					lbm.sendBroadcast(intent);
					cntRssiRead = 0;
					sumRssi = 0;
				}
			}
		
	};
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Returns false when either the BluetoothManager or its adapter is not available; the manager
	 * is fetched only once.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}
		return true;
	}

	public boolean connect(final String address) {
		// The target is published globally first. mBluetoothDeviceAddress is cleared and only set
		// again after connectGatt; a drop reported before that is not reconnected.
		BluStaValue.deviceAddress = address;
		mBluetoothDeviceAddress = "";
		initialize();
		if (!mBluetoothAdapter.isEnabled()) {
			return false;
		}
		// Any existing connection is torn down before a new one is opened.
		if (BluStaValue.deviceConnctState) {
			if (mBluetoothGatt != null) {
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
		}
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}

		if (mBluetoothDeviceAddress != null
				&& address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			if (mBluetoothGatt.connect()) {
				return true;
			} else {
				return false;
			}
		}

		final BluetoothDevice device = mBluetoothAdapter
				.getRemoteDevice(address.toUpperCase().trim());
		// 尝试去连接远程设备
		if (device == null) {
			return false;
		}
		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		// 这里的this代表context
		mBluetoothDeviceAddress = address;
		return true;
	}

	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		// The requested disconnect: with this flag set, the drop that follows is not reconnected.
		BluStaValue.deviceDisconnState = true;
		mBluetoothGatt.disconnect();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Stops the frame and RSSI timer; without this it would keep running after the service is
		// destroyed.
		rssiTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding releases the gatt, so a later connect must open a new one.
		close();
		return super.onUnbind(intent);
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Returns false without writing unless services have been discovered on the current link.
	 */
	public synchronized boolean writeValue(byte[] bytes) {
		if (BluStaValue.deviceConnctState) {
			return writeCharacteristic(BluStaValue.SERVICE_UUID,
					BluStaValue.TX_UUID, bytes);
		} else {
			return false;
		}
	}

	/**
	 * 向Ble写入加密后的数据
	 * 
	 * @param bytes
	 * @return
	 */
	public synchronized boolean writeCharacteristic(String serviceuuid,
			String txuuid, final byte[] bytes) {
		boolean result = false;
		synchronized (BluetoothLeService.this) {
			StringBuffer dataStr = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				String subStr = String.format("%02X ", bytes[i]).trim();
				dataStr.append(subStr);
			}

			// Outgoing frames pass through the same encryCode function that BlueDataUtils uses to
			// decode notifications.
			byte[] values = EncryptUtils.encryCode(bytes);

			BluetoothGattCharacteristic gattCharacteristic = getCharacter(
					serviceuuid, txuuid);
			if (gattCharacteristic == null) {
				Log.e("error", "TX characteristic not found!");
			} else {
				gattCharacteristic.setValue(values);
				gattCharacteristic
						.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
				result = mBluetoothGatt.writeCharacteristic(gattCharacteristic);
			}
		}
		return result;
	}

	private void startNotification(String ServiceUuid, String RxUuid) {
		BluetoothGattCharacteristic rxCharacteristic = getCharacter(
				ServiceUuid, RxUuid);

		if (rxCharacteristic != null) {
			int rxProperties = rxCharacteristic.getProperties();
			if ((rxProperties | BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
				if (rxCharacteristic != null) {
					setCharacteristicNotification(rxCharacteristic, false);
				}
				readCharacteristic(ServiceUuid, RxUuid);
				if ((rxProperties | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					setCharacteristicNotification(rxCharacteristic, true);
				}
			}
		}

	}

	public void readCharacteristic(String serviceUuid, String txUuid) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		BluetoothGattCharacteristic characteristic = getCharacter(serviceUuid,
				txUuid);
		if (characteristic != null) {
			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}

	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			return;
		}
		// Notifications are enabled locally here and then on the device through the descriptor
		// write; without the descriptor write the device does not send notifications.
		mBluetoothGatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(UUID.fromString(BluStaValue.NOTI_DESCRIPTOR_UUID));
		if (descriptor != null) {
			descriptor
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * Returns null when there is no gatt, when the service is not among the discovered services,
	 * or when it lacks the characteristic; every caller checks for null.
	 */
	public BluetoothGattCharacteristic getCharacter(String serviceUuid,
			String rxUuid) {
		if (mBluetoothGatt == null) {
			return null;
		}
		BluetoothGattService rxtxGattService = mBluetoothGatt
				.getService(UUID.fromString(serviceUuid));
		if (rxtxGattService == null) {
			return null;
		}
		return rxtxGattService.getCharacteristic(UUID.fromString(rxUuid));
	}

}
