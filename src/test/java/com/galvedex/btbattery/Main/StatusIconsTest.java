/*
 * Checks that MainActivity's link-state and signal icons follow a simulated battery. The antenna
 * icon steps through five drawables as RSSI weakens. A drop shows the disconnected icon until the
 * reconnection queued on the main looper runs.
 */
package com.galvedex.btbattery.Main;

import static com.galvedex.btbattery.Host.app;
import static com.galvedex.btbattery.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.galvedex.btbattery.Host;
import com.galvedex.btbattery.R;
import com.galvedex.btbattery.Services.BleManager;
import com.galvedex.btbattery.stubs.SimulatedBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusIconsTest {

    /**
     * Returns the resource id the view's drawable was created from, so icons can be compared as
     * R.drawable ids.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void iconsFollowTheLinkAndTheBatterysRssi() {
        SimulatedBattery battery = new SimulatedBattery(app(), "SmartBat-123456", "00:11:22:33:44:55");
        MainActivity main = Host.connect(battery);
        ImageView state = main.findViewById(R.id.imvConnectState);
        ImageView antenna = main.findViewById(R.id.imvRssi);
        assertEquals(R.drawable.connected, icon(state));

        // Each pair is an RSSI in dBm and its expected icon; the icon changes only after one
        // BleManager read interval of looper time has passed.
        int[][] levels = {{-60, R.drawable.antenna1}, {-65, R.drawable.antenna2}, {-72, R.drawable.antenna3},
                {-79, R.drawable.antenna4}, {-86, R.drawable.antenna5}};
        for (int[] level : levels) {
            battery.setRssi(level[0]);
            idle(BleManager.DATA_READ_INTERVAL);
            assertEquals(level[1], icon(antenna));
        }

        battery.drop();
        assertEquals(R.drawable.disconnected, icon(state));
        // Runs the one task that SimulatedBattery.drop left on the main looper, the reconnection,
        // which brings back the connected icon.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(R.drawable.connected, icon(state));
    }
}
