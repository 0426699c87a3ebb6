/*
 * Shared static state and constants for the battery link: the broadcast actions the service sends,
 * the GATT service, write, notify and descriptor UUIDs, the current target address, the connection
 * flags, and three lists of request frames that the service's timer writes in turn.
 */
package com.galvedex.btbattery.Services;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class BluStaValue {
	public static final String ACTION_CONNECT = "com.galvedex.bluetooth.ACTION_CONNECT";
	public static final String ACTION_RECEIVER_VALUE = "com.galvedex.bluetooth.ACTION_RECEIVER_VALUE";
	public static final String ACTION_DISCONNECT = "com.galvedex.bluetooth.ACTION_DISCONNECT";
	public static final String ACTION_CONNECT_FAILED = "com.galvedex.bluetooth.ACTION_CONNECT_FAILED";
	public static final String ACTION_RSSI = "com.galvedex.bluetooth.ACTION_RSSI";
	public static final String ACTION_IMPROPER_DISCONNECT = "com.galvedex.bluetooth.ACTION_IMPROPER_DISCONNECT";

	public static final String CHANGE_LED = "com.galvedex.bluetooth.CHANGE_LED";

	public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
	/**
	 * The standard 0x2902 client configuration descriptor that turns notifications on.
	 */
	public static final String NOTI_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
	public static final String TX_UUID = "0000fff6-0000-1000-8000-00805f9b34fb";
	public static final String NOTI_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
	public static String deviceAddress = "";
	public static BluetoothDevice connectedDevice;
	/**
	 * Set true once services are discovered and cleared on a requested disconnect; writeValue
	 * sends nothing while it is false.
	 */
	public static boolean deviceConnctState=false;
	/**
	 * True only between a disconnect() call and the next connect; while false, a dropped link is
	 * treated as unrequested and reconnected.
	 */
	public static boolean deviceDisconnState=false;
	

	/**
	 * A value of 1 routes notifications to dealData; any other value routes them to dealDataTwo.
	 */
	public static int deviceType = 2;

public static final long SCAN_PERIOD = 15000;

	/**
	 * Read by index on each timer tick once connected, so each list must hold at least one frame
	 * before a connection completes.
	 */
	public static List<byte[]> type1Data = new ArrayList<byte[]>();
	public static  List<byte[]> type2Data = new ArrayList<byte[]>();
	public static  List<byte[]> type3Data = new ArrayList<byte[]>();

}
