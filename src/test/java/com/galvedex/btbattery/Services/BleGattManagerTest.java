/*
 * Checks, through EventBus and the static fields of Commons, how BleManager handles a simulated
 * battery. A type 1 connection fills every reading and posts update and RSSI events, and later
 * reads refresh only the frequent values. A device whose name turns short on connection is still
 * served as type 2.
 */
package com.galvedex.btbattery.Services;

import static com.galvedex.btbattery.Host.app;
import static com.galvedex.btbattery.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galvedex.btbattery.Commons.Commons;
import com.galvedex.btbattery.Host;
import com.galvedex.btbattery.app.MyApp;
import com.galvedex.btbattery.events.EventDeviceCharacteristicUpdated;
import com.galvedex.btbattery.events.EventDeviceRssiUpdated;
import com.galvedex.btbattery.stubs.SimulatedBattery;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleGattManagerTest {

    private int updates;
    private int rssi;

    @Subscribe
    public void onUpdated(EventDeviceCharacteristicUpdated event) {
        updates++;
    }

    @Subscribe
    public void onRssi(EventDeviceRssiUpdated event) {
        rssi = event.getLevel();
    }

    @Test
    public void connectedBatteryFillsCommonsThenRefreshesTheFrequentValues() {
        // Registering before connecting lets the handlers above catch the events posted while the
        // connection is set up.
        EventBus.getDefault().register(this);
        SimulatedBattery battery = new SimulatedBattery(app(), "SmartBat-123456", "00:11:22:33:44:55");
        Host.connect(battery);
        assertEquals("57%", Commons.soc);
        assertEquals("13.245V", Commons.vo);
        assertEquals("-1.500A", Commons.cu);
        assertEquals(Commons.BATTERY_STATE_DISCHARGING, Commons.batteryState);
        assertEquals(25.2f, Commons.temp, 0.001f);
        assertTrue(updates > 0);
        assertEquals(-60, rssi);

        // After one read interval the current shows the new 2000 mA, but the voltage keeps
        // 13.245V. Register 08 is in the full sequence only, not in the frequent one.
        battery.currentMa = 2000;
        battery.voltageMv = 12000;
        idle(BleManager.DATA_READ_INTERVAL);
        assertEquals("2.000A", Commons.cu);
        assertEquals("13.245V", Commons.vo);
    }

    @Test
    public void batteryThatGivesANameShorterThanSixCharactersOnConnectionIsServedAsTypeTwo() {
        Commons.DCAP = "";
        Host.setBluetooth(true);
        SimulatedBattery battery = new SimulatedBattery(app(), "SmartBat-XL", "00:11:22:33:44:66").bringInRange();
        // The shadow device's name becomes the three-character "Bat" after the battery was built
        // as "SmartBat-XL". The DCAP assertion shows that the connection still took the type 2
        // path.
        shadowOf(battery.getDevice()).setName("Bat");
        MyApp.getBleManager().connect(app(), battery.getDevice());
        idle(100);
        assertTrue(MyApp.getBleManager().isConnected());
        assertEquals("100.0 AH", Commons.DCAP);
    }
}
