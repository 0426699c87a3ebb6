/*
 * Checks that the low-battery alarm, notification id 1, fires for SOC 8 and is not posted again
 * while it stays on. It fires again only after its toggle is switched off and back on.
 */
package com.galvedex.btbattery.Main;

import static com.galvedex.btbattery.Host.app;
import static com.galvedex.btbattery.Host.idle;
import static com.galvedex.btbattery.Main.NotificationsTest.connect;
import static com.galvedex.btbattery.Main.NotificationsTest.notifications;
import static com.galvedex.btbattery.Main.NotificationsTest.posted;
import static com.galvedex.btbattery.Main.NotificationsTest.setAlarms;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galvedex.btbattery.R;
import com.galvedex.btbattery.stubs.SimulatedBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LowBatteryAlarmTest {

    @Test
    public void alarmsOnceUntilSwitchedOffAndOn() {
        SimulatedBattery battery = new SimulatedBattery(app(), "SmartBat123456", "00:11:22:33:44:55");
        battery.soc = 8;
        MainActivity main = connect(battery);
        setAlarms(main, R.id.toggleAlarm1);
        assertNotNull(posted(1));
        // After the cancel, a further second of data updates posts nothing, because the alarm
        // counts as already shown.
        notifications().cancel(1);
        idle(1000);
        assertNull(posted(1));

        // Two taps turn the alarm off, which re-arms it, and then on again.
        setAlarms(main, R.id.toggleAlarm1, R.id.toggleAlarm1);
        assertNotNull(posted(1));
    }
}
