package com.galvedex.btbattery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.galvedex.btbattery.Main.DeviceSearchActivity;
import com.galvedex.btbattery.Main.MainActivity;
import com.galvedex.btbattery.stubs.SimulatedBattery;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The phone's side of the tests: what a user grants and switches on, and the way to a connection. */
public final class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void setLocation(boolean on) {
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    public static void setBluetooth(boolean on) {
        shadowOf(app().getSystemService(BluetoothManager.class).getAdapter()).setEnabled(on);
    }

    /** Permission granted, location and Bluetooth on. */
    public static void allowScanning() {
        grantLocation();
        setLocation(true);
        setBluetooth(true);
    }

    /** Puts the battery in range and presses Start scan on a new search screen, with scanning allowed. */
    public static DeviceSearchActivity scan(SimulatedBattery battery) {
        allowScanning();
        battery.bringInRange();
        DeviceSearchActivity search = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        search.findViewById(R.id.btnScan).performClick();
        idle(500);
        return search;
    }

    /** Scans from the search screen, taps the battery's row and opens the MainActivity the app started. */
    public static MainActivity connect(SimulatedBattery battery) {
        DeviceSearchActivity search = scan(battery);
        ListView list = search.findViewById(R.id.lstDeviceList);
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        idle(100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        idle(100);
        return main;
    }
}
