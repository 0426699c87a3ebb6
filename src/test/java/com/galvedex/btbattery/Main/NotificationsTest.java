/*
 * Checks the notifications posted while connected to a simulated battery at 8% charge. It covers
 * the battery-state notification with id 2, its channel, title, text, icon and tap target, and the
 * low-battery alarm with id 1 once alarms are on. Its static helpers posted, text, connect and
 * setAlarms are shared with BatteryStateNotificationTest and LowBatteryAlarmTest.
 */
package com.galvedex.btbattery.Main;

import static com.galvedex.btbattery.Host.app;
import static com.galvedex.btbattery.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.Uri;

import com.galvedex.btbattery.Host;
import com.galvedex.btbattery.R;
import com.galvedex.btbattery.stubs.SimulatedBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12; the branches are in BatteryStateNotificationTest and LowBatteryAlarmTest, each in a JVM of its own. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    static NotificationManager notifications() {
        return app().getSystemService(NotificationManager.class);
    }

    static Notification posted(int id) {
        // Returns the notification the shadow manager holds under this id, or null when none is
        // posted, which is how the tests see that nothing was posted.
        return shadowOf(notifications()).getNotification(id);
    }

    static String text(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString();
    }

    static MainActivity connect(SimulatedBattery battery) {
        MainActivity main = Host.connect(battery);
        // The extra 200 ms gives the first data updates time to post the state notification.
        idle(200);
        return main;
    }

    /** Opens Set Alarm from the drawer and taps the toggles, as a user does. */
    static void setAlarms(MainActivity main, int... toggles) {
        MainActivityTest.open(main, R.id.menuSetAlarm);
        for (int id : toggles) main.findViewById(id).performClick();
        idle(200);
    }

    @Test
    public void notifiesStateAndLowBatteryOnDataUpdates() {
        SimulatedBattery battery = new SimulatedBattery(app(), "SmartBat123456", "00:11:22:33:44:55");
        battery.soc = 8;
        MainActivity main = connect(battery);

        Notification state = posted(2);
        assertEquals("sunbeam_nchannel_battery_state", state.getChannelId());
        assertEquals("Discharging", text(state, Notification.EXTRA_TITLE));
        assertEquals("Battery level 8%", text(state, Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_battery_08, state.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(state.contentIntent).getSavedIntent().getComponent().getClassName());
        // No low-battery notification is posted before an alarm is switched on.
        assertNull(posted(1));

        // Audio is turned on before the alarm, so the alarm is posted with sound.
        setAlarms(main, R.id.toggleAudio1, R.id.toggleAlarm1);
        Notification alarm = posted(1);
        // Alarm 1's title names a 30% threshold, and 8% is below it.
        assertEquals("Battery below 30%", text(alarm, Notification.EXTRA_TITLE));
        assertEquals("Battery level is 8%", text(alarm, Notification.EXTRA_TEXT));
        // From Android 8 on the channel carries the sound.
        assertEquals(Uri.parse("android.resource://com.galvedex.btbattery/" + R.raw.beep),
                notifications().getNotificationChannel(alarm.getChannelId()).getSound());

        setAlarms(main, R.id.toggleAlarm2);
        // Switching on alarm 2 posts id 1 again with the 15% threshold, since 8% is below that
        // too.
        assertEquals("Battery below 15%", text(posted(1), Notification.EXTRA_TITLE));
    }
}
