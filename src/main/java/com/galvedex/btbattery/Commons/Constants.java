/*
 * Fixed values for the app: the preference name, splash time, the screen ids stored in
 * Commons.currentFragment, default alarm thresholds, the manual's URL, and notification channel
 * and notification ids.
 */
package com.galvedex.btbattery.Commons;

public class Constants {

    public static final String PREF_NAME = "Bluetooth Battery";
    public static final int SPLASH_TIME = 3000;
    /**
     * Screen ids start at 1, so 0 in Commons.currentFragment can mean no screen.
     */
    public static final int HOME_FRAGMENT = 1;
    public static final int CAPACITY_FRAGMENT = 2;
    public static final int ABOUT_FRAGMENT = 3;
    public static final int LAYOUT_FRAGMENT = 4;
    public static final int SET_ALARM_FRAGMENT = 5;

    public static final int DEFAULT_ALARM1_SOC = 30;
    public static final int DEFAULT_ALARM2_SOC = 15;

    public static final String aboutPDFUrl = "http://www.vendor.example/manual/Smart%20Lithium%20Manual.pdf";

    public static final String NOTIFICATIONS_LOW_BATTERY_LEVEL_CHANNEL_ID = "sunbeam_nchannel_low_level";
    public static final String NOTIFICATIONS_BATTERY_STATE_CHANNEL_ID = "sunbeam_nchannel_battery_state";
    /**
     * Distinct ids keep the two notifications separate, because posting with the same id replaces
     * the earlier notification.
     */
    public static final int NOTIFICATIONS_LOW_BATTERY_NOTIFICATION_ID = 1;
    public static final int NOTIFICATIONS_BATTERY_STATE_NOTIFICATION_ID = 2;
}
