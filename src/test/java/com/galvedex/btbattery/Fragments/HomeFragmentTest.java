/*
 * Drives the Home screen through a simulated battery. It checks state of charge, voltage, used
 * capacity, temperature and the progress bar, then the state line with the current and remaining
 * time as the simulated current changes. The state line is joined from the visible views only, so
 * hidden time fields drop out of the text.
 */
package com.galvedex.btbattery.Fragments;

import static com.galvedex.btbattery.Main.MainActivityTest.shown;
import static org.junit.Assert.assertEquals;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.galvedex.btbattery.Host;
import com.galvedex.btbattery.Main.MainActivity;
import com.galvedex.btbattery.R;
import com.galvedex.btbattery.stubs.SimulatedBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * These views make up the remaining-time line; shown skips any that are not visible, so the
     * line can shrink to a title and a single value.
     */
    private static final int[] TIME = {R.id.time_charging_state_title, R.id.txtTimeHour, R.id.txtTimeHourSymbol,
            R.id.txtTimeMin, R.id.txtTimeMinSymbol};

    @Test
    public void showsTheReadingsAndFollowsEachUpdate() {
        SimulatedBattery battery = new SimulatedBattery(Host.app(), "SmartBat-200001", "0C:1A:10:00:00:11");
        battery.currentMa = 2500;
        battery.minutes = 125;
        MainActivity main = Host.connect(battery);
        assertEquals("57% 13.245V 43.00 AH 25.2 C",
                shown(main, R.id.txtSoc, R.id.txtVoltage, R.id.txtUseCap, R.id.txtTempValue, R.id.txtTempUnit));
        assertEquals(57f, ((RoundCornerProgressBar) main.findViewById(R.id.progressSoc)).getProgress(), 0f);
        // A positive 2500 mA reads as Charging at 2.500A, and 125 minutes splits into 2 h 5 min.
        assertEquals("Charging 2.500A Time until full 2 h 5 min", state(main));

        battery.currentMa = 0;
        Host.idle(300);
        // At zero current the state becomes Standby and the label turns to time until empty, still
        // 2 h 5 min.
        assertEquals("Standby 0.000A Time until empty 2 h 5 min", state(main));
    }

    @Test
    public void over999HoursInfinityUnlessChargingThenFromUsedCapacity() {
        SimulatedBattery battery = new SimulatedBattery(Host.app(), "SmartBat-200002", "0C:1A:10:00:00:12");
        // 60000 minutes is 1000 hours, past 999, so the empty time shows as ∞.
        battery.minutes = 60000;
        MainActivity main = Host.connect(battery);
        assertEquals("Discharging Time until empty ∞", shown(main, R.id.txtCurrentState) + " " + shown(main, TIME));
        battery.currentMa = 2500;
        Host.idle(300);
        // 43 AH divided by 2.5 A is 17.2 h, and 0.2 h is 12 min.
        assertEquals("Time until full 17 h 12 min", shown(main, TIME)); // 43 AH used at 2.5 A
    }

    private static String state(MainActivity main) {
        return shown(main, R.id.txtCurrentState, R.id.txtCurrentValue) + " " + shown(main, TIME);
    }
}
