/*
 * Covers the device search screen: a scan with an unrelated device and a battery in range, a tap
 * on the listed battery that connects and opens MainActivity, and a scan failure. Host.scan grants
 * permission, switches location and Bluetooth on, presses Start scan and idles, so each test
 * starts with a scan running. The ble manager from MyApp holds the scanning and connected state
 * that the tests query.
 */
package com.galvedex.btbattery.Main;

import static com.galvedex.btbattery.Host.app;
import static com.galvedex.btbattery.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galvedex.btbattery.Host;
import com.galvedex.btbattery.R;
import com.galvedex.btbattery.app.MyApp;
import com.galvedex.btbattery.stubs.SimulatedBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchActivityTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsEachBatteryOnceWithItsLatestRssi() {
        // A second device is put in range too, so a count of one shows that only the battery is
        // listed.
        new SimulatedBattery(app(), "Headset-123456", "00:11:22:33:44:66").bringInRange();
        SimulatedBattery battery = new SimulatedBattery(app(), "SmartBat-123456", "00:11:22:33:44:55");
        DeviceSearchActivity search = Host.scan(battery);
        Button scan = search.findViewById(R.id.btnScan);
        assertEquals("Stop scan", scan.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.pbScanning).getVisibility());

        // The same battery is seen again with a new signal; after the idle the existing row shows
        // -70 instead of a second row being added.
        battery.setRssi(-70);
        idle(300);
        ListView list = search.findViewById(R.id.lstDeviceList);
        assertEquals(1, list.getCount());
        // Builds the row view straight from the adapter, with no recycled view, to read its
        // fields.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("SmartBat-123456", text(row, R.id.txvDeviceName));
        assertEquals("00:11:22:33:44:55", text(row, R.id.txvAddress));
        assertEquals("-70", text(row, R.id.txvRssi));

        // Pressing the button again stops the scan, restores the label and hides the progress bar.
        scan.performClick();
        assertEquals("Start scan", scan.getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.pbScanning).getVisibility());
        assertFalse(MyApp.getBleManager().isScanning());
    }

    @Test
    public void tappingTheBatteryConnectsAndOpensMainActivity() {
        SimulatedBattery battery = new SimulatedBattery(app(), "SmartBat-654321", "00:11:22:33:44:77");
        DeviceSearchActivity search = Host.scan(battery);
        shadowOf((ListView) search.findViewById(R.id.lstDeviceList)).performItemClick(0);
        // The tap stops scanning before connecting and shows a progress dialog while the
        // connection is pending.
        assertFalse(MyApp.getBleManager().isScanning());
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());

        // After 100 ms the simulated connection completes: the dialog closes and a Connected toast
        // appears.
        idle(100);
        assertFalse(hud.isShowing());
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        // MainActivity is built from the intent the search screen started and shows the battery's
        // name.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        assertEquals("SmartBat-654321", ((TextView) main.findViewById(R.id.txvDeviceName)).getText().toString());
    }

    @Test
    public void aFailedScanShowsTheRequirementsDialog() {
        DeviceSearchActivity search = Host.scan(new SimulatedBattery(app(), "SmartBat-111111", "00:11:22:33:44:99"));
        // Takes the callback registered with the shadow LE scanner and reports an internal error
        // through it, the way the system reports a failed scan.
        ScanCallback scan = shadowOf(app().getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner())
                .getScanCallbacks().iterator().next();
        scan.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
        assertEquals(search.getString(R.string.bluetooth_scan_requirements_msg),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // After the failure the button reads Start scan again.
        assertEquals("Start scan", text(search.getWindow().getDecorView(), R.id.btnScan));
        MyApp.getBleManager().stopScanning(); // a failed scan still counts as running
    }
}
