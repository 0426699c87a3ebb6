/*
 * Walks the checks made before a scan starts: the location permission requested through Dexter,
 * then location services and Bluetooth being on. Each test opens a fresh search screen, presses
 * Start scan, answers the dialog or result the app shows, and checks whether the button turned to
 * Stop scan.
 */
package com.galvedex.btbattery.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.galvedex.btbattery.Host;
import com.galvedex.btbattery.R;
import com.galvedex.btbattery.app.MyApp;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanPrerequisitesTest {

    private DeviceSearchActivity search;

    @Before
    public void openSearch() {
        search = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
    }

    @After
    public void stopScan() {
        MyApp.getBleManager().stopScanning(); // else kept for the next test
    }

    @Test
    public void permissionAskedThroughDexterRationaleOnRefusalScanOnGrant() {
        // A denial shows the rationale dialog and leaves the scan unstarted.
        answerDexter(false);
        assertEquals(search.getString(R.string.permissions_location_rationale_msg), dialogMessage());
        assertEquals("Start scan", button());
        // Granting on a second try starts the scan.
        answerDexter(true);
        assertEquals("Stop scan", button());
    }

    @Test
    public void locationOffDialogOpensSettingsScanResumesOnReturnWhenOn() {
        Host.allowScanning();
        // Location is switched off after allowScanning, so only the location check fails.
        Host.setLocation(false);
        scan();
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        // The negative answer starts no activity.
        assertNull(shadowOf(search).getNextStartedActivity());

        scan();
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // The positive answer opens location settings for a result, and even a cancelled result
        // starts the scan once location is on.
        Intent settings = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        Host.setLocation(true);
        shadowOf(search).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Stop scan", button());
    }

    @Test
    public void bluetoothOffRequestsEnablingCancelExplainsOkScans() {
        Host.allowScanning();
        Host.setBluetooth(false);
        shadowOf(search).receiveResult(requestEnable(), Activity.RESULT_CANCELED, null);
        // Refusing the enable request shows the dialog explaining that Bluetooth is required.
        assertEquals(search.getString(R.string.bluetooth_required_msg), dialogMessage());

        // A fresh request is made, and Bluetooth is on before RESULT_OK comes back, so the scan
        // starts.
        Intent enable = requestEnable();
        Host.setBluetooth(true);
        shadowOf(search).receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals("Stop scan", button());
    }

    private void scan() {
        search.findViewById(R.id.btnScan).performClick();
        Host.idle(10);
    }

    private Intent requestEnable() {
        scan();
        // With Bluetooth off, Start scan asks for it with ACTION_REQUEST_ENABLE, started for a
        // result.
        Intent enable = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        return enable;
    }

    /** Start scan, then the user's answer in the activity Dexter starts. */
    private void answerDexter(boolean allow) {
        scan();
        // Dexter asks from an activity of its own, so the test builds that activity from the
        // recorded intent and feeds it the answer.
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), intent.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // On a grant the permissions are also set and location and Bluetooth switched on, so the
        // checks after the grant pass.
        if (allow) Host.allowScanning();
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // One result for each of the two permissions the request is expected to hold.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        Host.idle(10);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Host.idle(10);
    }

    private String button() {
        return ((TextView) search.findViewById(R.id.btnScan)).getText().toString();
    }
}
