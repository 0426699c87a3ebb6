/*
 * Checks that the Layout screen's toggles decide which Home panels are visible. Each flip taps
 * toggles on Layout and then returns to Home. panels reports the voltage, used-capacity, time and
 * temperature panels, in that order.
 */
package com.galvedex.btbattery.Fragments;

import static com.galvedex.btbattery.Main.MainActivityTest.open;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.galvedex.btbattery.Main.MainActivity;
import com.galvedex.btbattery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutFragmentTest {

    @Test
    public void eachToggleHidesOrShowsItsPanelTheNextTimeHomeOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        flip(main, R.id.toggleVoltage, R.id.toggleTime);
        assertEquals("hidden shown hidden shown ", panels(main));
        // All four toggles are tapped, so each panel flips from its last state: voltage and time
        // come back, and the other two hide.
        flip(main, R.id.toggleVoltage, R.id.toggleUCAP, R.id.toggleTime, R.id.toggleTemp);
        assertEquals("shown hidden shown hidden ", panels(main));
    }

    /** Taps the toggles on Layout, then opens Home. */
    private static void flip(MainActivity main, int... toggles) {
        open(main, R.id.menuLayout);
        for (int toggle : toggles) main.findViewById(toggle).performClick();
        open(main, R.id.menuHome);
    }

    private static String panels(MainActivity main) {
        String shown = "";
        for (int id : new int[]{R.id.layoutVoltage, R.id.layoutUCAP, R.id.layoutTime, R.id.layoutTemp}) {
            // Anything other than VISIBLE, whether INVISIBLE or GONE, counts as hidden.
            shown += main.findViewById(id).getVisibility() == View.VISIBLE ? "shown " : "hidden ";
        }
        return shown;
    }
}
