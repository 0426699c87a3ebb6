/*
 * Stores the settings of two numbered alarm slots in a private SharedPreferences file named by
 * Constants.PREF_NAME. Each setting has a read method and a write method that share one string
 * key. Reads return false when a key was never written, except the two soc values, which fall back
 * to Constants.DEFAULT_ALARM1_SOC and Constants.DEFAULT_ALARM2_SOC. Every write goes through its
 * own editor and commit(), so a read made right after a write returns the new value. Slot 1 and
 * slot 2 use separate keys and never overwrite each other.
 */
package com.galvedex.btbattery.Preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvedex.btbattery.Commons.Constants;

public class PreferenceHelper {

    /**
     * Backing store for every getter and putter; all helpers built with the same name get the same
     * SharedPreferences instance, so values written through one helper are seen by the others.
     */
    private SharedPreferences app_prefs;
    private Context context;

    public PreferenceHelper(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        app_prefs = context.getSharedPreferences(
                Constants.PREF_NAME,
                Context.MODE_PRIVATE);

        this.context = context;
    }

    /**
     * These strings are the keys on disk; renaming one makes values saved under the old key
     * unreachable, and reads then return the defaults.
     */
    private final String ALARM1 = "alarm1";
    private final String DISMISSED1 = "dismissed1";
    private final String SOC_VALUE1 = "soc_value1";
    private final String NOTIFICATION1 = "notification1";
    private final String LED1 = "led1";
    private final String AUDIO1 = "audio1";

    /**
     * The second slot mirrors the first, with its own keys ending in 2.
     */
    private final String ALARM2 = "alarm2";
    private final String DISMISSED2 = "dismissed2";
    private final String SOC_VALUE2 = "soc_value2";
    private final String NOTIFICATION2 = "notification2";
    private final String LED2 = "led2";
    private final String AUDIO2 = "audio2";

    public boolean isAlarm1On(){
        return app_prefs.getBoolean(ALARM1, false);
    }
    public void putAlarm1On(boolean on){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putBoolean(ALARM1, on);
        // commit() writes to disk synchronously and blocks the calling thread until the write
        // finishes, unlike apply().
        editor.commit();
    }

    public boolean isDismissed1(){
        return app_prefs.getBoolean(DISMISSED1, false);
    }
    public void putDismissed1(boolean dismissed){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putBoolean(DISMISSED1, dismissed);
        editor.commit();
    }

    public int getSocValue1(){
        // Returns the stored int, or Constants.DEFAULT_ALARM1_SOC when slot 1 was never given a
        // value.
        return app_prefs.getInt(SOC_VALUE1, Constants.DEFAULT_ALARM1_SOC);
    }
    public void putSocVaule1(int value){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putInt(SOC_VALUE1, value);
        editor.commit();
    }

    public boolean isNotification1On(){
        return app_prefs.getBoolean(NOTIFICATION1, false);
    }
    public void putNotification1On(boolean on){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putBoolean(NOTIFICATION1, on);
        editor.commit();
    }

    public boolean isLed1On(){
        return app_prefs.getBoolean(LED1, false);
    }
    public void putLed1On(boolean on){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putBoolean(LED1, on);
        editor.commit();
    }

    public boolean isAudio1On(){
        return app_prefs.getBoolean(AUDIO1, false);
    }
    public void putAudio1On(boolean on){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putBoolean(AUDIO1, on);
        editor.commit();
    }


    public boolean isAlarm2On(){
        return app_prefs.getBoolean(ALARM2, false);
    }
    public void putAlarm2On(boolean on){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putBoolean(ALARM2, on);
        editor.commit();
    }

    public boolean isDismissed2(){
        return app_prefs.getBoolean(DISMISSED2, false);
    }
    public void putDismissed2(boolean dismissed){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putBoolean(DISMISSED2, dismissed);
        editor.commit();
    }

    public int getSocValue2(){
        // Uses the slot 2 default, which is separate from the slot 1 default.
        return app_prefs.getInt(SOC_VALUE2, Constants.DEFAULT_ALARM2_SOC);
    }
    public void putSocVaule2(int value){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putInt(SOC_VALUE2, value);
        editor.commit();
    }

    public boolean isNotification2On(){
        return app_prefs.getBoolean(NOTIFICATION2, false);
    }
    public void putNotification2On(boolean on){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putBoolean(NOTIFICATION2, on);
        editor.commit();
    }

    public boolean isLed2On(){
        return app_prefs.getBoolean(LED2, false);
    }
    public void putLed2On(boolean on){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putBoolean(LED2, on);
        editor.commit();
    }

    public boolean isAudio2On(){
        return app_prefs.getBoolean(AUDIO2, false);
    }
    public void putAudio2On(boolean on){
        SharedPreferences.Editor editor = app_prefs.edit();
        editor.putBoolean(AUDIO2, on);
        editor.commit();
    }

}
