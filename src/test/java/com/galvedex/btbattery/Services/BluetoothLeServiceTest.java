/*
 * Binds the real BluetoothLeService to a simulated type 2 battery and observes it through local
 * broadcasts, the commands the battery receives and the shadow GATT objects. bindAndConnect sets
 * the static frame lists and device type, registers the receiver, binds and then connects.
 * stopService undoes the receiver, timer and binding after each test.
 */
package com.galvedex.btbattery.Services;

import static java.util.Arrays.asList;
import static java.util.Collections.frequency;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.galvedex.btbattery.Commons.Commons;
import com.galvedex.btbattery.Host;
import com.galvedex.btbattery.Main.DeviceSearchActivity;
import com.galvedex.btbattery.Models.BlueDevice;
import com.galvedex.btbattery.R;
import com.galvedex.btbattery.app.MyApp;
import com.galvedex.btbattery.stubs.SimulatedBattery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    private static final String NAME = "SmartBat-XL";
    private static final String ADDRESS = "C0:FF:EE:00:00:06";

    /** The broadcasts heard, "ACTION_" left out, ACTION_RSSI with its "rssi" extra: "RSSI-60". */
    private final List<String> heard = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // substring(30) drops the first 30 characters of the action, which the asserted names
            // show is the part the actions heard here share. A list keeps order and repeats for
            // the assertions.
            heard.add(intent.getAction().substring(30) + (intent.hasExtra("rssi") ? intent.getIntExtra("rssi", 0) : ""));
        }
    };
    /**
     * Set by bindAndConnect and left null when a test builds the service itself, so stopService
     * can skip unbinding.
     */
    private BluetoothLeService service;
    private ServiceConnection connection;

    /** Binds the service as a caller does, with a type 2 battery's frames, and connects it to the battery. */
    private void bindAndConnect(ServiceConnection connection, SimulatedBattery battery, String... actions) {
        this.connection = connection;
        // So that bindService creates the manifest's service and hands its binder to the connection
        System.setProperty("robolectric.bindRealServices", "true");
        Host.setBluetooth(true);
        battery.bringInRange();
        // The device type and the one-frame lists are set before binding, so the service writes
        // known registers: 10 from type3Data, 17 from type1Data and 18 from type2Data.
        BluStaValue.deviceType = 2;
        BluStaValue.type3Data = singletonList("+RAA1003".getBytes());
        BluStaValue.type1Data = singletonList("+RAA1702".getBytes());
        BluStaValue.type2Data = singletonList("+RAA1803".getBytes());
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(receiver, filter);
        Host.app().bindService(new Intent(Host.app(), BluetoothLeService.class), connection, Context.BIND_AUTO_CREATE);
        // The bind completes on the main looper, so the looper must be idled before
        // MyApp.getmBluetoothLeService() is read.
        Host.idle(10);
        service = MyApp.getmBluetoothLeService();
        service.connect(ADDRESS);
        Host.idle(10);
    }

    @After
    public void stopService() {
        LocalBroadcastManager.getInstance(Host.app()).unregisterReceiver(receiver);
        if (service != null) {
            // rssiTimer is a java.util.Timer running on its own thread, so it is cancelled before
            // the service is unbound.
            service.rssiTimer.cancel();
            Host.app().unbindService(connection);
            Host.idle(10);
        }
    }

    @Test
    public void boundServiceWritesEncryptedFramesParsesRepliesAndAveragesRssi() throws InterruptedException {
        // These fields are cleared so the final assertion shows their values came from this run's
        // replies.
        Commons.FCC = Commons.cycle = Commons.DCAP = "";
        // A copy-on-write list, because the loop below reads its size while commands may be
        // answered away from the test thread.
        List<String> registers = new CopyOnWriteArrayList<>();
        SimulatedBattery battery = new SimulatedBattery(Host.app(), NAME, ADDRESS) {
            @Override
            public String answer(String command) {
                // Records the two hex digits after "+RAA", the register, of each command the
                // battery has decrypted.
                registers.add(command.substring(4, 6));
                return super.answer(command);
            }
        };
        bindAndConnect(MyApp.iBleServiceBindObserver, battery, BluStaValue.ACTION_RECEIVER_VALUE, BluStaValue.ACTION_RSSI);
        // Each round sleeps 50 ms of real time and idles 50 ms of looper time, for at most 200
        // rounds, stopping once 45 commands have been answered. The sleep gives the service's
        // timer thread time to write, and the idle delivers the replies.
        for (int i = 0; i < 200 && registers.size() < 45; i++) {
            Thread.sleep(50);
            Host.idle(50);
        }
        // Stops further writes, then lets replies already queued arrive so the counts below are
        // final.
        service.rssiTimer.cancel();
        Thread.sleep(100);
        Host.idle(50);

        // Twice round type3Data (the wrap that ends the second round sends its frame once more),
        // then three type1 frames per type2 frame, round after round.
        String sent = String.join(" ", registers);
        // The prefix covers the first 19 commands, and the message argument prints the whole
        // sequence when it fails.
        assertTrue(sent, sent.startsWith("10 10 10 17 17 17 18 17 17 17 18 17 17 17 18 17 17 17 18"));
        // Every answered command gives exactly one RECEIVER_VALUE broadcast.
        assertEquals(registers.size(), frequency(heard, "RECEIVER_VALUE"));
        // Roughly one RSSI broadcast per 20 commands, within 1, and with a constant -60 dBm
        // reading the broadcast value stays -60.
        assertEquals(registers.size() / 20, frequency(heard, "RSSI-60"), 1);
        // These are the type 2 registers at SimulatedBattery's defaults: 100000 mAh full charge,
        // 12 cycles and 100000 mAh design capacity.
        assertEquals(asList("100 AH", "12", "100.0 AH"), asList(Commons.FCC, Commons.cycle, Commons.DCAP));

        ListView list = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get().findViewById(R.id.lstDeviceList);
        BlueDevice first = (BlueDevice) list.getItemAtPosition(0);
        assertEquals(battery.getDevice(), first.getDevice());
        assertEquals(-10, first.getRssi());
    }

    @Test
    public void dropReconnectsToTheSameAddressButRequestedDisconnectReleasesTheGatt() {
        SimulatedBattery battery = new SimulatedBattery(Host.app(), NAME, ADDRESS);
        // Only the connection broadcasts are heard in this test.
        bindAndConnect(MyApp.mServiceConnection, battery, BluStaValue.ACTION_CONNECT, BluStaValue.ACTION_IMPROPER_DISCONNECT, BluStaValue.ACTION_DISCONNECT);
        // The service's reconnection to the same address is held by SimulatedBattery until the
        // drop returns, so the second CONNECT arrives during the idle.
        battery.drop();
        Host.idle(10);
        service.disconnect();
        Host.idle(10);

        assertEquals(asList("CONNECT", "IMPROPER_DISCONNECT", "CONNECT", "DISCONNECT"), heard);
        List<BluetoothGatt> gatts = shadowOf(battery.getDevice()).getBluetoothGatts();
        // One GATT comes from the first connect and one from the reconnection, and the requested
        // disconnect closes the second.
        assertEquals(2, gatts.size());
        assertTrue(shadowOf(gatts.get(1)).isClosed());
    }

    @Test
    public void dropWhileBluetoothIsOffIsReportedWithoutHoldingTheCallback() throws InterruptedException {
        SimulatedBattery battery = new SimulatedBattery(Host.app(), NAME, ADDRESS);
        bindAndConnect(MyApp.mServiceConnection, battery, BluStaValue.ACTION_IMPROPER_DISCONNECT);
        // With Bluetooth off, drop runs on its own daemon thread, so a blocking callback fails the
        // five-second join instead of hanging the run.
        Host.setBluetooth(false);
        Thread drop = new Thread(battery::drop);
        drop.setDaemon(true);
        drop.start();
        drop.join(5000);
        assertFalse(drop.isAlive());
        Host.idle(10);
        // Only the improper disconnect is broadcast; no reconnection is reported while the adapter
        // is off.
        assertEquals(singletonList("IMPROPER_DISCONNECT"), heard);
    }

    @Test
    public void connectingAgainClosesTheOldGatt() {
        SimulatedBattery battery = new SimulatedBattery(Host.app(), NAME, ADDRESS);
        bindAndConnect(MyApp.mServiceConnection, battery, BluStaValue.ACTION_CONNECT);
        // A second connect to the same address while linked gives a second CONNECT and leaves the
        // first GATT closed.
        service.connect(ADDRESS);
        Host.idle(10);

        assertEquals(asList("CONNECT", "CONNECT"), heard);
        assertTrue(shadowOf(shadowOf(battery.getDevice()).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void destroyStopsTheFrameTimer() {
        // The service is built, created and destroyed without binding, so the service field stays
        // null and stopService skips it. Timer.schedule throws IllegalStateException once a timer
        // is cancelled, so the throw shows that destroy cancelled rssiTimer.
        BluetoothLeService destroyed = Robolectric.buildService(BluetoothLeService.class).create().destroy().get();
        assertThrows(IllegalStateException.class, () -> destroyed.rssiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
