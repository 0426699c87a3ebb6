/*
 * Checks that the battery-state notification, id 2, is posted again only when the charge level or
 * the charging state changes. After a cancel, a second of unchanged readings posts nothing, while
 * a change of current or SOC brings it back.
 */
package com.galvedex.btbattery.Main;

import static com.galvedex.btbattery.Host.app;
import static com.galvedex.btbattery.Host.idle;
import static com.galvedex.btbattery.Main.NotificationsTest.connect;
import static com.galvedex.btbattery.Main.NotificationsTest.notifications;
import static com.galvedex.btbattery.Main.NotificationsTest.posted;
import static com.galvedex.btbattery.Main.NotificationsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;

import com.galvedex.btbattery.stubs.SimulatedBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryStateNotificationTest {

    @Test
    public void repostsOnlyWhenLevelOrStateChanges() {
        SimulatedBattery battery = new SimulatedBattery(app(), "SmartBat123456", "00:11:22:33:44:55");
        connect(battery);
        // Cancelling first means any notification seen afterwards must be a fresh post.
        notifications().cancel(2);
        idle(1000);
        assertNull(posted(2));

        battery.currentMa = 0;
        idle(200);
        // Zero current turns the title to Standby.
        assertEquals("Standby", text(posted(2), Notification.EXTRA_TITLE));

        // The SOC register is read again on the 100th iteration, some 12 s on.
        battery.soc = 56;
        idle(13_000);
        assertEquals("Battery level 56%", text(posted(2), Notification.EXTRA_TEXT));
    }
}
