/*
 * Gathers static helpers for the Bluetooth battery app: checks of Bluetooth, location and location
 * permission, a name test for battery devices, posting of status and alarm notifications, and
 * mapping of battery states to string resources. Both notification entry points funnel into
 * showNotification. On Android O and later it registers the channel first, then builds a
 * notification that opens MainActivity and replaces any earlier one with the same id.
 */
package com.galvedex.btbattery.Utils;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.galvedex.btbattery.Commons.Commons;
import com.galvedex.btbattery.Commons.Constants;
import com.galvedex.btbattery.Main.MainActivity;
import com.galvedex.btbattery.R;

import java.util.Locale;

@SuppressWarnings("unused")
public class Utils
{

	/**
	 * Returns false when the device has no Bluetooth manager or adapter, as on hardware without
	 * Bluetooth.
	 */
	public static boolean isBluetoothEnabled(Context context)
	{
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null)
		{
			BluetoothAdapter btAdapter = manager.getAdapter();
			return btAdapter != null && btAdapter.isEnabled();
		}

		return false;
	}

	public static boolean isLocationEnabled(Context context)
	{
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null)
		{
			boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			return gpsEnabled || networkEnabled;
		}

		return false;
	}

	/**
	 * Requires both coarse and fine grants. Below Android 6, permissions are granted at install,
	 * so it returns true.
	 */
	public static boolean isLocationPersmissionEnabled(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			boolean coarsePermissionGranted =
					context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
			boolean finePermissionGranted =
					context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

			return coarsePermissionGranted && finePermissionGranted;
		}

		return true;
	}

	public static final String DEVICE_LOOKING_NAME = "smartbat";

	/**
	 * Case-insensitive substring test: a device named "Pack SMARTBAT 2" lowercases to "pack
	 * smartbat 2" and matches. Unnamed or null devices never match.
	 */
	public static boolean isBatteryDevice(BluetoothDevice device)
	{
		if (device == null || device.getName() == null)
			return false;

		return device.getName().toLowerCase().contains(DEVICE_LOOKING_NAME);
	}

	/**
	 * Posts a low-importance status notification without sound or vibration. level doubles as the
	 * icon index, so it must lie in 0 to 100 or showNotification throws.
	 */
	public static void showBatteryLevelNotification(Context context, String msgText, int level)
	{
		showNotification(context, Constants.NOTIFICATIONS_BATTERY_STATE_CHANNEL_ID,
				R.string.notifications_battery_state_channel_name, Constants.NOTIFICATIONS_BATTERY_STATE_NOTIFICATION_ID,
				R.drawable.battery_levels, level, R.mipmap.ic_launcher,
				msgText,
				context.getString(R.string.notifications_battery_state_msg_format, level),
				false, false, false);
	}

	/**
	 * Posts a high-importance alarm with vibration always on and the beep only when notifySound is
	 * set. A state of -1 selects the fixed ic_notification icon.
	 */
	public static void showAlarmNotification(Context context, String msgText, String desc, boolean notifySound)
	{
		showNotification(context, Constants.NOTIFICATIONS_LOW_BATTERY_LEVEL_CHANNEL_ID,
				R.string.notifications_alarm_channel_name, Constants.NOTIFICATIONS_LOW_BATTERY_NOTIFICATION_ID,
				R.drawable.ic_notification, -1, R.mipmap.ic_launcher,
				msgText,
				desc,
				notifySound, true, true);
	}

	/**
	 * A state of -1 means use defaultDrawableResId, and 0 to 100 picks a per-level battery icon.
	 * Any other value throws before anything is posted.
	 */
	private static void showNotification(Context context, String notificationChannelId, int notificationChannelNameId,
	                                     int notificationId, int defaultDrawableResId, int state, int largeIconResourceId,
	                                     String msgText, String desc, boolean notifySound, boolean notifyVibrate,
	                                     boolean isAlarmNotification)
	{
		if (state < -1 || state > 100)
		{
			throw new RuntimeException("Battery level exceeds of allowed ranges");
		}

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

		Uri soundUri =  Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
				+ context.getPackageName() + "/" + R.raw.beep);
		// For android O version or higher create notification channels
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			// Set importance level based on the notification type
			int importance = isAlarmNotification ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW;
			NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId,
					context.getString(notificationChannelNameId),
					importance);

			if(notifySound){

				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.build();

				notificationChannel.setSound(soundUri, audioAttributes);
			}

			// Enables vibration only if requested
			notificationChannel.enableVibration(notifyVibrate);

			// Once a channel id exists, Android keeps its importance, sound and vibration
			// settings. Later calls for the same id with different flags therefore do not change
			// them.
			context.getSystemService(NotificationManager.class)
					.createNotificationChannel(notificationChannel);
		}

		Intent openApplicationIntent = new Intent(context, MainActivity.class);
		openApplicationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Both notification kinds share request code 0, and FLAG_UPDATE_CURRENT reuses the same
		// PendingIntent. CLEAR_TOP brings an existing MainActivity forward by closing the
		// activities above it.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				openApplicationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
				notificationChannelId).setContentIntent(pendingIntent)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconResourceId))
				.setContentTitle(msgText)
				.setContentText(desc)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());

		if (state == -1)
		{
			notificationBuilder.setSmallIcon(defaultDrawableResId);
		}
		else
		{
			// Builds the drawable name with two-digit padding: state 7 gives ic_battery_07 and 100
			// gives ic_battery_100. Locale.ROOT keeps the digits ASCII, and getIdentifier returns
			// 0 if no such drawable exists.
			notificationBuilder.setSmallIcon(context.getResources()
					.getIdentifier(String.format(Locale.ROOT, "ic_battery_%02d", state),
							"drawable", context.getPackageName()));
		}

		if(notifyVibrate)
		{
			// The first value is the wait before vibrating, then on and off alternate: wait 0.5 s,
			// vibrate 0.5 s, pause 0.5 s, vibrate 0.5 s, pause 0.5 s.
			notificationBuilder.setVibrate(new long[] {500, 500, 500,500,500});
		}
		if(notifySound){
			notificationBuilder.setSound(soundUri);
		}

		notificationManager.notify(notificationId, notificationBuilder.build());
	}

	/**
	 * Maps a Commons battery state to its string resource id and throws for any other value.
	 */
	public static int getBatteryState(int batteryState)
	{
		switch (batteryState)
		{
			case Commons.BATTERY_STATE_DISCHARGING:
			{
				return R.string.battery_state_discharging;
			}
			case Commons.BATTERY_STATE_CHARGING:
			{
				return R.string.battery_state_charging;
			}
			case Commons.BATTERY_STATE_STANDBY:
			{
				return R.string.battery_state_standby;
			}
			default:
				throw new RuntimeException("Unknown Battery state has been requested");
		}
	}
}
