/*
 * Connects to a simulated battery and opens the Capacity screen to check the cycle count, design
 * capacity and full-charge capacity texts. It then changes the battery's values and checks that
 * the screen shows them after waiting.
 */
package com.galvedex.btbattery.Fragments;

import static com.galvedex.btbattery.Main.MainActivityTest.open;
import static com.galvedex.btbattery.Main.MainActivityTest.shown;
import static org.junit.Assert.assertEquals;

import com.galvedex.btbattery.Host;
import com.galvedex.btbattery.Main.MainActivity;
import com.galvedex.btbattery.R;
import com.galvedex.btbattery.stubs.SimulatedBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CapacityFragmentTest {

    @Test
    public void showsCyclesDcapAndFccAndFollowsEachUpdate() {
        SimulatedBattery battery = new SimulatedBattery(Host.app(), "SmartBat-300001", "0C:1A:10:00:00:21");
        MainActivity main = Host.connect(battery);
        open(main, R.id.menuCapacity);
        assertEquals("12 100.0 AH 100 AH", shown(main, R.id.txtCycle, R.id.txtDCAP, R.id.txtFCC));

        battery.cycles = 13;
        battery.designMah = 120000;
        battery.fullChargeMah = 99000;
        Host.idle(13000); // read again on the 100th pass, some 12 s on
        // Design capacity shows with one decimal and full-charge capacity as whole amp-hours, so
        // 120000 mAh gives 120.0 AH and 99000 mAh gives 99 AH.
        assertEquals("13 120.0 AH 99 AH", shown(main, R.id.txtCycle, R.id.txtDCAP, R.id.txtFCC));
    }
}
