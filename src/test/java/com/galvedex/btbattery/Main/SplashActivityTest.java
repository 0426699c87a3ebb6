/*
 * Checks the splash screen under Robolectric. It shows the version label and starts nothing before
 * three seconds of main-looper time. Then it opens the device search and finishes, or it opens the
 * main screen once Host.connect has linked a simulated battery.
 */
package com.galvedex.btbattery.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.galvedex.btbattery.Host;
import com.galvedex.btbattery.R;
import com.galvedex.btbattery.stubs.SimulatedBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void showsVersionThenOpensSearchOrWhenConnectedMainAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("v.1.01(8)", ((TextView) splash.findViewById(R.id.app_version)).getText().toString());
        // The waits of 2900 ms and then 200 ms fall on either side of the splash delay: nothing
        // has started at 2900 ms, and an activity has started by 3100 ms.
        Host.idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.idle(200);
        assertEquals(DeviceSearchActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The second splash is built only after the battery is connected, so its three seconds end
        // on MainActivity instead of the search screen.
        Host.connect(new SimulatedBattery(Host.app(), "SmartBat-123456", "00:11:22:33:44:55"));
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idle(3000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
