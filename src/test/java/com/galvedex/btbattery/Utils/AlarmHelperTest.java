/*
 * Drives AlarmHelper.checkSoc with settings written through PreferenceHelper and checks the
 * notification posted under id 0, its green light and the beep from its sound pool. Two alarm
 * slots each have their own on, dismissed, level, notification, LED and audio settings. A slot
 * fires at its level, and a dismissed or disabled slot does nothing.
 */
package com.galvedex.btbattery.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Color;
import android.media.SoundPool;

import com.galvedex.btbattery.Host;
import com.galvedex.btbattery.Preference.PreferenceHelper;
import com.galvedex.btbattery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmHelperTest {

    private final PreferenceHelper prefs = new PreferenceHelper(Host.app());
    private final AlarmHelper alarms = new AlarmHelper(Host.app());

    /**
     * Returns the notification posted under id 0, or null when none was posted.
     */
    private Notification posted() {
        return shadowOf(Host.app().getSystemService(NotificationManager.class)).getNotification(0);
    }

    private static boolean lit(Notification notification) {
        return (notification.flags & Notification.FLAG_SHOW_LIGHTS) != 0 && notification.ledARGB == Color.GREEN;
    }

    @Test
    public void notifiesLightsAndBeepsAtTheSlotsSoc() {
        prefs.putAlarm2On(true);
        prefs.putSocVaule2(12);
        prefs.putNotification2On(true);
        prefs.putLed2On(true);
        prefs.putAudio2On(true);
        alarms.checkSoc(12);

        Notification notification = posted();
        assertEquals("Bluetooth Battery", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("SOC alarm 12 %", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(lit(notification));
        // The pool is read by reflection. The beep plays only once its resource has loaded, so
        // nothing has played before notifyResourceLoaded.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(alarms, "mySoundPool"));
        assertFalse(pool.wasResourcePlayed(R.raw.beep));
        pool.notifyResourceLoaded(R.raw.beep, true);
        assertTrue(pool.wasResourcePlayed(R.raw.beep));
    }

    @Test
    public void doesNothingWhenOffOrDismissed() {
        prefs.putAlarm1On(true);
        prefs.putDismissed1(true);
        prefs.putNotification1On(true);
        prefs.putAudio1On(true);
        // Slot 1 is on but dismissed, and slot 2 has notification and audio but its alarm is never
        // switched on, so neither posts at 30.
        prefs.putSocVaule2(30);
        prefs.putNotification2On(true);
        prefs.putAudio2On(true);
        alarms.checkSoc(30);

        assertNull(posted());
        // No slot fired, so checkSoc never created the sound pool.
        assertNull(ReflectionHelpers.getField(alarms, "mySoundPool"));
    }

    @Test
    public void alarmOneLightsByItsOwnLedSetting() {
        prefs.putAlarm1On(true);
        prefs.putNotification1On(true);
        prefs.putLed1On(true);
        // Slot 1 fires at 30 even though no level was written for it here.
        alarms.checkSoc(30);
        assertTrue(lit(posted()));

        // Turning on slot 2's LED does not light slot 1's notification, which replaces the first
        // one under the same id.
        prefs.putLed1On(false);
        prefs.putLed2On(true);
        alarms.checkSoc(30);
        assertFalse(lit(posted()));
    }
}
