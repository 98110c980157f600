package com.brinetra.utils;

import android.content.Context;
import android.os.Vibrator;

import com.brinetra.divide.game.Settings;

/**
 * Process-wide access to the device's vibrator. Vibrates only while vibration is on in Settings.
 */
public class VibratorManager
{
	private static Vibrator vibrator;

	public static void init(Context context)
	{
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public static void vibrate(long milliseconds)
	{
		// Before init, or after release, this does nothing; Settings is read on every call.
		if (vibrator != null && Settings.getVibrateOn())
			vibrator.vibrate(milliseconds);
	}

	/**
	 * After release, init must run again before anything can vibrate.
	 */
	public static void release()
	{
		if (vibrator != null)
			vibrator.cancel();
		vibrator = null;
	}
}
