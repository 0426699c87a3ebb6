/*
 * Feeds encrypted reply frames to BlueDataUtils and checks the strings and numbers it leaves in
 * Commons. It covers each register of a type 1 reply through dealData, and the signed current with
 * the charge state it sets. It also covers type 2 replies through dealDataTwo.
 */
package com.galvedex.btbattery.Services;

import static com.galvedex.btbattery.Host.app;
import static org.junit.Assert.assertEquals;

import com.galvedex.btbattery.Commons.Commons;
import com.galvedex.btbattery.Utils.EncryptUtils;
import com.galvedex.btbattery.stubs.SimulatedBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlueDataUtilsTest {

    private final BlueDataUtils utils = new BlueDataUtils();

    /**
     * Each plain reply is encrypted first, the form in which frames arrive from the battery.
     */
    private void deal(String... replies) {
        for (String reply : replies) utils.dealData(EncryptUtils.encryCode(reply.getBytes()));
    }

    @Test
    public void decodesEachRegisterWithASignedCurrent() {
        deal("+RD,0239", "+RD,06E80364", "+RD,04C80064", "+RD,08BD33", "+RD,0CA70B", "+RD,188700",
                "+RD,2C0C00", "+RD,3CE80305");
        assertEquals("57%", Commons.soc);
        assertEquals("100 AH", Commons.FCC);
        assertEquals(80f, Commons.usedCap, 0f);
        assertEquals("13.245V", Commons.vo);
        assertEquals(25.2f, Commons.temp, 0.001f);
        assertEquals(2, Commons.timeHour);
        assertEquals(15, Commons.timeMin);
        assertEquals("12", Commons.cycle);
        assertEquals("5.0 AH", Commons.DCAP);

        // Current is a signed 16-bit value sent low byte first, followed by a multiplier. FF 7F is
        // 0x7FFF, 32767 mA, shown as 32.767A while charging. 00 80 is 0x8000, -32768 mA, shown
        // while discharging.
        deal("+RD,0AFF7F01");
        assertEquals("32.767A", Commons.cu);
        assertEquals(Commons.BATTERY_STATE_CHARGING, Commons.batteryState);
        deal("+RD,0A008001");
        assertEquals("-32.768A", Commons.cu);
        assertEquals(Commons.BATTERY_STATE_DISCHARGING, Commons.batteryState);
    }

    @Test
    public void typeTwoRepliesFillCyclesAndCapacitiesAndErrIsDropped() {
        SimulatedBattery battery = new SimulatedBattery(app(), "SmartBat-ABCDEF", "00:11:22:33:44:88");
        battery.cycles = 34;
        battery.fullChargeMah = 50000;
        battery.designMah = 60000;
        // Replies come from SimulatedBattery.answer for a type 2 battery, which has no register
        // 0A, so the last reply is ERR. The assertions show that ERR leaves the checked fields as
        // the earlier replies set them.
        for (String command : new String[]{"+RAA1003", "+RAA1702", "+RAA1803", "+RAA0A03"}) {
            utils.dealDataTwo(EncryptUtils.encryCode(battery.answer(command).getBytes()));
        }
        assertEquals("34", Commons.cycle);
        assertEquals("50 AH", Commons.FCC);
        assertEquals("60.0 AH", Commons.DCAP);
    }
}
