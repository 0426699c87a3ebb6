/*
 * Raises battery state-of-charge alarms from stored preferences. checkSoc compares a reading
 * against two configured thresholds. For each alarm that is enabled and not dismissed, startAlarm1
 * or startAlarm2 posts a notification, plays a beep, or both, as that alarm's own flags say.
 * Notifications share one id, so a later one replaces an earlier one, and each playAudio call
 * replaces the sound pool from the previous call.
 */
package com.galvedex.btbattery.Utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;

import com.galvedex.btbattery.Preference.PreferenceHelper;
import com.galvedex.btbattery.R;

public class AlarmHelper {

    private Context context;
    private PreferenceHelper preferenceHelper;

    public AlarmHelper(Context context){
        this.context = context;
        preferenceHelper = new PreferenceHelper(context);
    }

    /**
     * Matches only on equality: with a threshold of 20, readings of 21 and then 19 never trigger
     * it. Both checks always run, so equal thresholds fire both alarms for one reading.
     */
    public void checkSoc(int soc){
        if(soc == preferenceHelper.getSocValue1() && preferenceHelper.isAlarm1On() && !preferenceHelper.isDismissed1()){
            //Alarm 1 ausführen
            startAlarm1(soc);
        }
        if(soc == preferenceHelper.getSocValue2() && preferenceHelper.isAlarm2On() && !preferenceHelper.isDismissed2()){
            //Alarm 2 ausführen
            startAlarm2(soc);
        }
    }

    private void startAlarm1(int soc){
        if(preferenceHelper.isNotification1On())
            notification(soc,preferenceHelper.isLed1On());
        if(preferenceHelper.isAudio1On())
            playAudio();
    }

    private void startAlarm2(int soc){
        if(preferenceHelper.isNotification2On())
            notification(soc,preferenceHelper.isLed2On());
        if(preferenceHelper.isAudio2On())
            playAudio();
    }

    /**
     * Posts under id 0, so it overwrites any alarm notification still shown. With led set, the
     * notification also asks for a blinking opaque green light.
     */
    private void notification(int soc, boolean led){

        @SuppressWarnings("deprecation") Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getResources().getString(R.string.soc_alarm) + " " +soc + " %")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .build();


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if(led) {
            notification.ledARGB = Color.argb(255, 0, 255, 0);
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledOnMS = 500; //0.5 seconds
            notification.ledOffMS = 500; //0.5 seconds
        }

        notificationManager.notify(0, notification);
    }
    private int mySoundLoadId;
    private int mySoundPlayId;
    private boolean isSoundLoaded = false;
    private SoundPool mySoundPool;

    /**
     * Releases any previous pool first so only one is held. The beep plays asynchronously once
     * loading completes, on the alarm stream at rate 0.5, which is half normal speed.
     */
    private void playAudio(){
        if (mySoundPool != null) mySoundPool.release();
        mySoundPool =  new SoundPool(5, AudioManager.STREAM_ALARM, 100);

        mySoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                isSoundLoaded = true;
                mySoundPlayId = soundPool.play(sampleId, 1, 1, 0,0, 0.5f);
            }
        });

        mySoundLoadId = mySoundPool.load(context, R.raw.beep, 1);
    }
}
