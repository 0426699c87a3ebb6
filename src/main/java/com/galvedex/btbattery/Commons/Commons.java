/*
 * Static state shared across screens: the latest battery readings as numbers and as display
 * strings, alarm thresholds and flags, the visible fragment's id, and notification bookkeeping.
 * Fragments set currentFragment in onResume and reset it to 0 in onDestroy, and HomeFragment and
 * CapacityFragment read the readings in their setValue.
 */
package com.galvedex.btbattery.Commons;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Commons
{
    /**
     * Holds one of the Constants *_FRAGMENT ids, or 0 when no tracked fragment is alive.
     */
    public static int currentFragment;

    public static float current = 0;
    public static float socFloat = 0;
    public static float usedCap = 0;
    public static float temp = 0;
    public static int fccFloat = 0;
    public static int timeHour = 0, timeMin = 0;
    /**
     * Alarm thresholds start at 30 and 15 from Constants.
     */
    public static int alarmSOC1 = Constants.DEFAULT_ALARM1_SOC, alarmSOC2 = Constants.DEFAULT_ALARM2_SOC;
    public static boolean alarm1 = false, alarm2 = false, audio1 = false, audio2 = false;


    public static String soc = "";
    public static String vo = "";
    public static String cycle = "";
    public static String DCAP = "";
    public static String FCC = "";
    public static String cu = "";

    public static final int BATTERY_STATE_DISCHARGING = -1;
    public static final int BATTERY_STATE_STANDBY = 0;
    public static final int BATTERY_STATE_CHARGING = 1;

    /**
     * IntDef lets lint restrict batteryState to these three values; SOURCE retention means the
     * check exists only at compile time.
     */
    @IntDef({BATTERY_STATE_DISCHARGING, BATTERY_STATE_STANDBY, BATTERY_STATE_CHARGING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface BatteryStates{}

    @BatteryStates
    public static int batteryState;
    public static boolean notification1Shown=false, notification2Shown=false;
    public static int notified_battery_state=0;
    public static int notified_battery_level=-1;
}
