/*
 * Writes error-level log messages under one fixed tag.
 */
package com.galvedex.btbattery.Utils;

import android.util.Log;

public class LogUtil
{
	public static void e(String message)
	{
		Log.e("BtBattery", message);
	}
}
