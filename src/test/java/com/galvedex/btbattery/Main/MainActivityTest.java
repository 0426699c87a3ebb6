/*
 * Tests the main screen's drawer, units dialog and back confirmation, and provides the open and
 * shown helpers that the fragment and notification tests reuse. open taps a drawer item through
 * the navigation menu and returns the fragment in the container. shown joins the texts of the
 * visible views. Tests build MainActivity either on its own or through Host.connect with a
 * simulated battery, which leaves the ble manager connected.
 */
package com.galvedex.btbattery.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galvedex.btbattery.Host;
import com.galvedex.btbattery.R;
import com.galvedex.btbattery.app.MyApp;
import com.galvedex.btbattery.stubs.SimulatedBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuIconOpensDrawerEachItemItsScreenOrDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawContainer);
        main.findViewById(R.id.imvMenu).performClick();
        // Lets the drawer's slide animation run before the final scroll step is forced.
        Host.idle(500);
        drawer.computeScroll(); // the drawing pass Robolectric leaves out ends the slide
        Host.idle(10);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        String screens = "";
        // Opens each screen in turn and records its fragment class; Home comes last, so the drawer
        // ends where it started.
        for (int item : new int[]{R.id.menuCapacity, R.id.menuLayout, R.id.menuSetAlarm, R.id.menuAbout, R.id.menuHome}) {
            screens += open(main, item).getClass().getSimpleName() + " ";
        }
        assertEquals("CapacityFragment LayoutFragment SetAlarmFragment AboutFragment HomeFragment ", screens);
        // Set Units opens a dialog instead of a fragment, which is checked by its radio group
        // being shown.
        open(main, R.id.menuSetUnits);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.radioGroup).isShown());
    }

    @Test
    public void unitsDialogPreChecksUnitOkAppliesFahrenheitCancelKeeps() {
        MainActivity main = Host.connect(new SimulatedBattery(Host.app(), "SmartBat-100001", "0C:1A:10:00:00:01"));
        assertEquals("25.2 C", shown(main, R.id.txtTempValue, R.id.txtTempUnit));
        // The dialog must open with Celsius checked; choosing Fahrenheit and OK converts the
        // displayed temperature.
        setUnit(main, R.id.radioCelsius, R.id.radioFahrenheit, R.id.btnOk);
        assertEquals("77.3 F", shown(main, R.id.txtTempValue, R.id.txtTempUnit)); // 77.36, truncated
        // The dialog now opens with Fahrenheit checked, and Cancel discards the Celsius choice, so
        // the display stays in Fahrenheit.
        setUnit(main, R.id.radioFahrenheit, R.id.radioCelsius, R.id.btnCancel);
        assertEquals("77.3 F", shown(main, R.id.txtTempValue, R.id.txtTempUnit));
    }

    @Test
    public void backAsksToConfirmThenDisconnectsAndOpensSearch() {
        MainActivity main = Host.connect(new SimulatedBattery(Host.app(), "SmartBat-100002", "0C:1A:10:00:00:02"));
        // Declining the confirmation keeps both the connection and the activity.
        answerBack(main, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(MyApp.getBleManager().isConnected());
        assertFalse(main.isFinishing());

        // Confirming disconnects, starts the search activity and finishes this one.
        answerBack(main, AlertDialog.BUTTON_POSITIVE);
        assertFalse(MyApp.getBleManager().isConnected());
        assertEquals(DeviceSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Taps a drawer item, waits out the 150 ms delays and returns the fragment shown. */
    public static Object open(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.navMenu)).getMenu().performIdentifierAction(item, 0);
        Host.idle(150);
        return main.getSupportFragmentManager().findFragmentById(R.id.frmContainer);
    }

    private static void setUnit(MainActivity main, int checked, int choice, int button) {
        open(main, R.id.menuSetUnits);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(checked)).isChecked());
        dialog.findViewById(choice).performClick();
        dialog.findViewById(button).performClick();
        // Idles so the unit change reaches the Home views before they are read.
        Host.idle(200);
    }

    private static void answerBack(MainActivity main, int button) {
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // A short idle lets the work behind the dialog's button, such as the disconnect, finish
        // before the asserts.
        Host.idle(10);
    }

    /** The texts of those of the views that are shown, joined by spaces. */
    public static String shown(MainActivity main, int... views) {
        String texts = "";
        for (int id : views) {
            // Only VISIBLE views count, and each must be a TextView. Every text is prefixed with a
            // space and the leading one is trimmed at the end, so an all-hidden set gives an empty
            // string.
            if (main.findViewById(id).getVisibility() == View.VISIBLE) texts += " " + ((TextView) main.findViewById(id)).getText();
        }
        return texts.trim();
    }
}
