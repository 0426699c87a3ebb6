/*
 * Lists nearby Bluetooth LE devices and connects to the one the user taps. Scanning starts only
 * after three checks in a fixed order: location permission, location services, then Bluetooth.
 * Each failed check opens a prompt and records the pending operation, and the prompt's reply leads
 * back through resumeOperation into startDeviceScanning, so the checks run again until all pass.
 * Found devices arrive through the IBleScanStatusObserver callbacks, while EventBus events drive
 * the scan button, progress bar and list. A connected event opens MainActivity and finishes this
 * screen.
 */
package com.galvedex.btbattery.Main;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.galvedex.btbattery.Adapter.BluDeviceListAdapter;
import com.galvedex.btbattery.Base.BaseActivity;
import com.galvedex.btbattery.Models.BlueDevice;
import com.galvedex.btbattery.R;
import com.galvedex.btbattery.Services.BluStaValue;
import com.galvedex.btbattery.Services.IBleScanStatusObserver;
import com.galvedex.btbattery.Utils.Utils;
import com.galvedex.btbattery.app.MyApp;
import com.galvedex.btbattery.events.EventDeviceConnected;
import com.galvedex.btbattery.events.EventDeviceDisconnected;
import com.galvedex.btbattery.events.EventDeviceScanningStarted;
import com.galvedex.btbattery.events.EventDeviceScanningStopped;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceSearchActivity extends BaseActivity implements IBleScanStatusObserver {
	/**
	 * TAG
	 */
	private static final String LOG_TAG = "DeviceSearchActivity";

	/**
	 *  Operation (active) that we will want to execute when we got our
	 *  request (enable BT, Enable Location, Get Location Permission) replied.
	 */
	public enum BleOperation {
		/**
		 * The enum has no constants; it only groups the int operation codes, which are stored and
		 * compared as plain ints.
		 */
		;

		/**
		 * Private constants of a nested type are still visible to the enclosing class, so the
		 * activity can use them directly.
		 */
		private static final int BLE_OPERATION_NONE = 0;
		private static final int BLE_OPERATION_SCANNING = 1;
	}

	// Request codes for startActivityForResult
	private final static int REQUEST_ENABLE_BT = 1;
	/**
	 * onActivityResult uses these codes to tell which prompt has returned.
	 */
	private final static int REQUEST_ENABLE_LOCATION = 2;

	/**
	 * Holds whether a scan was running when the activity paused, so onResume can restart it.
	 */
	boolean iActiveScanning = false;


	/**
	 * Members
	 */
	private BluDeviceListAdapter deviceManagerAdapter;
	BluetoothDevice mde = null;
	/**
	 * The operation to run once a prompt is answered; NONE means the reply only updates state and
	 * starts nothing.
	 */
	private int iActionToContinue=BleOperation.BLE_OPERATION_NONE;

	// Layout elements
	Button btnScan;
	ListView lstDeviceList;
	ProgressBar pbScanning;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_search);
		loadLayout();
		EventBus.getDefault().register(this);
	}
	
	private void loadLayout() {
		pbScanning=findViewById(R.id.pbScanning);
		pbScanning.setIndeterminate(false);
		btnScan =findViewById(R.id.btnScan);
		// The activity's own onClick override handles this button.
		btnScan.setOnClickListener(this);
		deviceManagerAdapter = new BluDeviceListAdapter(DeviceSearchActivity.this);
		lstDeviceList=findViewById(R.id.lstDeviceList);
		lstDeviceList.setAdapter(deviceManagerAdapter);
		// When a device is already connected, it is listed first with a fixed rssi of -10; the
		// first scan-started event clears it.
		if (BluStaValue.deviceConnctState == true) {
			BlueDevice mItemDevice = new BlueDevice(BluStaValue.connectedDevice, -10);
			deviceManagerAdapter.addItem(mItemDevice);
			deviceManagerAdapter.refresh();
		}
		lstDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				// The scan is stopped before connecting to the chosen device.
				doStopDeviceScanning();
				BlueDevice item = (BlueDevice)adapter.getAdapter().getItem(pos);
				connectToDevice(item.getDevice());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts through startDeviceScanning rather than doStartScanning, so permissions,
		// location and Bluetooth are checked again after the pause.
		if (iActiveScanning==true) {
			startDeviceScanning();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The manager is asked for the real state, so a scan the user had already stopped is not
		// restarted on resume.
		iActiveScanning = MyApp.getBleManager().isScanning();
		if (iActiveScanning==true)
			doStopDeviceScanning();
	}

	private void doStartScanning() {
		MyApp.getBleManager().startScanning(this, this);
	}

	private void doStopDeviceScanning() {
		MyApp.getBleManager().stopScanning();
	}

	@Override
	protected void onDestroy() {
		// Releases the subscription made in onCreate before the scan is stopped and the activity
		// is torn down.
		EventBus.getDefault().unregister(this);
		doStopDeviceScanning();
		super.onDestroy();
	}

	//**************************************************************
	//
	//        PERMISSION & LOCATION & BLUETOOTH ENABLE
	//
	//***************************************************************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ENABLE_BT: {
			// On cancel, a dialog explains that Bluetooth is needed and the pending operation is
			// dropped; Bluetooth is not requested again.
			if (resultCode == RESULT_CANCELED) {
				askEnableBT();
				iActionToContinue = BleOperation.BLE_OPERATION_NONE;
			}
			else {
				if (resultCode == RESULT_OK) {
					// Resuming calls startDeviceScanning again, so any remaining checks still
					// apply.
					resumeOperation(iActionToContinue);
				}
			}
			break;
		}
		case REQUEST_ENABLE_LOCATION: {
			// The result code from the settings screen is ignored; location is checked directly,
			// and if it is still off the user is asked again with the same pending operation.
			if (Utils.isLocationEnabled(this)==false) {
				askEnableLocation(iActionToContinue);
			}
			else {
				resumeOperation(iActionToContinue);
			}
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btnScan) {
			// The button toggles between starting and stopping a scan.
			if (MyApp.getBleManager().isScanning()==true) {
				doStopDeviceScanning();
			}
			else {
				startDeviceScanning();
			}
		}
	}

	private void startDeviceScanning() {
		// Each failed check prompts and returns. For example, with no permission and Bluetooth
		// off: permission granted, back here, location passes, Bluetooth prompt, RESULT_OK, back
		// here, and the scan starts.
		if (Utils.isLocationPersmissionEnabled(this)==false) {
			askLocationPermissions(BleOperation.BLE_OPERATION_SCANNING);
			return;
		}
		if (Utils.isLocationEnabled(getApplicationContext())==false) {
			askEnableLocation(BleOperation.BLE_OPERATION_SCANNING);
			return;
		}
		if (Utils.isBluetoothEnabled(getApplicationContext())==false) {
			askEnableBluetooth(BleOperation.BLE_OPERATION_SCANNING);
			return;
		}
		doStartScanning();
	}

	//****************************************************************
	//           Call back STATUS
	//*****************************************************************
	@Override
	public void onBleScanFailed(int errorScan) {
		Log.e(LOG_TAG, "BLE Scanning Failed with code=" + errorScan);
		// Posting the stopped event resets the button and progress bar the same way a normal stop
		// does.
		EventBus.getDefault().post(new EventDeviceScanningStopped());
		new AlertDialog.Builder(this)
		.setTitle(R.string.bluetooth_scan_requirements_title)
		.setMessage(R.string.bluetooth_scan_requirements_msg)
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}


	@Override
	public void onDeviceFound(BluetoothDevice device, int rssi) {
		// Devices are matched by address. Repeated reports from one address update that row's rssi
		// instead of adding a duplicate.
		boolean bAlreadyPresent = false;
		for (BlueDevice item: deviceManagerAdapter.getList()) {
			if (item.getDevice().getAddress().equals(device.getAddress())) {
				item.setRssi(rssi);

				deviceManagerAdapter.refresh();
				bAlreadyPresent=true;
				break;
			}
		}
		if (bAlreadyPresent==false) {
			BlueDevice bDev = new BlueDevice(device, rssi);
			deviceManagerAdapter.addItem(bDev);
			deviceManagerAdapter.refresh();
		}
	}

	//**************************************************************
	//
	//        EVENTS
	//
	//***************************************************************
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceScanningStarted(EventDeviceScanningStarted event) {
		Log.d(LOG_TAG, "onDeviceScanningStarted() has raised");
		btnScan.setText(R.string.button_title_stop_scan);
		btnScan.setSelected(true);
		pbScanning.setVisibility(View.VISIBLE);
		// The list is cleared at every scan start, including the connected-device row added in
		// loadLayout.
		deviceManagerAdapter.clearItem();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceScanningStopped(EventDeviceScanningStopped event) {
		Log.d(LOG_TAG, "onDeviceScanningStopped() has raised");
		btnScan.setText(R.string.button_title_start_scan);
		btnScan.setSelected(false);
		pbScanning.setVisibility(View.GONE);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceConnected(EventDeviceConnected event) {
		Log.d(LOG_TAG, "onDeviceConnected(): " + event.getAddress());
		// Closes the progress shown by connectToDevice.
		closeProgress();
		Toast.makeText(this, "Connected", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(DeviceSearchActivity.this, MainActivity.class));
		// Finishing removes the search screen from the back stack once MainActivity has been
		// started.
		finish();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceDisconnected(EventDeviceDisconnected event) {
		Log.d(LOG_TAG, "onDeviceDisconnected(): " + event.getAddress());
	}

	//**************************************************************
	//
	//        PERMISSION & LOCATION & BLUETOOTH ENABLE
	//
	//***************************************************************
	private void askEnableBluetooth(int aOperation) {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// The operation is saved before the system prompt opens, so onActivityResult can resume
		// it.
		iActionToContinue =aOperation;
		startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		return;
	}

	// Permission
	private void askLocationPermissions(int aOperation) {
		final DeviceSearchActivity activity = this;
		Dexter.withActivity(DeviceSearchActivity.this)
		.withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
		.withListener(new MultiplePermissionsListener() {
			@Override
			public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
				// when a wrong "Settings" was displayed, we might stay here, so we really check we got it.
				if ((multiplePermissionsReport.getGrantedPermissionResponses()==null)||
						multiplePermissionsReport.getGrantedPermissionResponses().size()<=0) {
					new AlertDialog.Builder(activity)
					.setTitle(R.string.permissions_location_rationale_title)
					.setMessage(R.string.permissions_location_rationale_msg).setPositiveButton(android.R.string.ok, null)
					.show();
					return;
				}
				// The permission is checked again directly; if it is still missing, the flow stops
				// without a message.
				if (Utils.isLocationPersmissionEnabled(activity) == false) {
					return;
				}
				resumeOperation(aOperation);
			}

			@Override
			public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
				// The rationale dialog either continues the system request or cancels it.
				new AlertDialog.Builder(activity)
				.setTitle(R.string.permissions_location_rationale_title)
				.setMessage(R.string.permissions_location_rationale_msg)
				.setPositiveButton(android.R.string.yes, (dialog, which) -> permissionToken.continuePermissionRequest())
				.setNegativeButton(android.R.string.cancel, (dialog, which) -> permissionToken.cancelPermissionRequest())
				.setOnDismissListener(dialog -> permissionToken.cancelPermissionRequest())
				.show();
			}
		})
		.check();
	}

	private void askEnableLocation(int aOperation) {
		// Saved before the dialog so the settings result can resume it; Cancel clears it so
		// nothing runs later.
		iActionToContinue = aOperation;
		new AlertDialog.Builder(this)
		.setTitle(R.string.permissions_need_location_title)
		.setMessage(R.string.permissions_need_location_msg)
		.setPositiveButton(R.string.permissions_open_location_settings, (dialog, which) -> doOpenLocationSettings())
		.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
			// We DO NOT enable Location
			iActionToContinue = BleOperation.BLE_OPERATION_NONE;
		}).show();
	}

	private void doOpenLocationSettings() {
		Intent localIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(localIntent, REQUEST_ENABLE_LOCATION);
	}

	// Last element of the "permission chain", where the BLE scan is finally performed
	private void resumeOperation(int aOperation) {
		switch(aOperation) {
		case BleOperation.BLE_OPERATION_NONE:
			break;

		case BleOperation.BLE_OPERATION_SCANNING:
			startDeviceScanning();
			break;

		default:
			// Only NONE and SCANNING are ever stored or passed here, so any other code means a
			// caller error.
			throw new RuntimeException("resumeOperation(): Unknown operation: " + aOperation);
		}
	}

	/**
	 * Only informs the user; to retry, the scan button must be pressed again.
	 */
	private void askEnableBT() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.bluetooth_required_title)
		.setMessage(R.string.bluetooth_required_msg)
		.setPositiveButton(android.R.string.ok, null)
		.show();
	}
	/**
	 * The progress stays visible until onDeviceConnected closes it.
	 */
	public void connectToDevice(BluetoothDevice device) {
		showProgress(getString(R.string.bluetooth_connecting_to_device_msg));
		MyApp.getBleManager().connect(getApplicationContext(), device);
	}
}
