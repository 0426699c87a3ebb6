/*
 * Exercises the Set Alarm screen through the static settings in Commons: the alarm and audio
 * toggles and the two SOC threshold fields. Each test opens a fresh MainActivity on Set Alarm. A
 * threshold is taken when its field loses focus, which type triggers by focusing the next field.
 */
package com.galvedex.btbattery.Fragments;

import static com.galvedex.btbattery.Main.MainActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galvedex.btbattery.Commons.Commons;
import com.galvedex.btbattery.Main.MainActivity;
import com.galvedex.btbattery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetAlarmFragmentTest {

    private MainActivity main;

    @Before
    public void openSetAlarm() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(main, R.id.menuSetAlarm);
    }

    @Test
    public void togglesSetAlarmsAndAudioOnShowsToastOffReArms() {
        tap(R.id.toggleAlarm1);
        assertEquals("Alarm 1 is on", ShadowToast.getTextOfLatestToast());
        tap(R.id.toggleAlarm2);
        assertEquals("Alarm 2 is on", ShadowToast.getTextOfLatestToast());
        assertTrue(Commons.alarm1 && Commons.alarm2);

        // Marks both notifications as already shown, so the test can see that switching the alarms
        // off clears these flags.
        Commons.notification1Shown = true;
        Commons.notification2Shown = true;
        tap(R.id.toggleAlarm1);
        tap(R.id.toggleAlarm2);
        assertFalse(Commons.alarm1 || Commons.alarm2 || Commons.notification1Shown || Commons.notification2Shown);
        tap(R.id.toggleAudio1);
        tap(R.id.toggleAudio2);
        assertTrue(Commons.audio1 && Commons.audio2);
    }

    @Test
    public void thresholdTakenOnFocusLossFrom0To99ElseRangeToastKeepsOldValue() {
        // The leading space still yields 99, which is in range and so is accepted without a toast.
        type(R.id.etSOC1, " 99", R.id.etSOC2);
        assertEquals(99, Commons.alarmSOC1);
        // 100 is outside 0 to 99, so alarmSOC2 keeps its prior value of 15 and a range toast
        // appears.
        type(R.id.etSOC2, "100", R.id.etSOC1);
        assertEquals(15, Commons.alarmSOC2);
        // An empty field is rejected too, and alarmSOC1 stays at 99.
        type(R.id.etSOC1, "", R.id.etSOC2);
        assertEquals(99, Commons.alarmSOC1);
        assertEquals("Enter a SOC from 0 to 99", ShadowToast.getTextOfLatestToast());
        // Exactly two toasts, one for 100 and one for the empty field, which shows that the valid
        // 99 raised none.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    private void tap(int toggle) {
        main.findViewById(toggle).performClick();
    }

    /** Types into a field, then focuses the next. */
    private void type(int field, String text, int next) {
        main.findViewById(field).requestFocus();
        ((EditText) main.findViewById(field)).setText(text);
        main.findViewById(next).requestFocus();
    }
}
