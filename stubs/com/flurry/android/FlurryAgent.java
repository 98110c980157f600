// Stand-in for the Flurry analytics SDK, which can't be had here: it only logs what it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent
{
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey)
	{
		Log.i(TAG, "onStartSession " + context.getClass().getSimpleName() + " " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i(TAG, "onEndSession " + context.getClass().getSimpleName());
	}

	public static void onEvent(String eventId)
	{
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onError(String errorId, String message, String errorClass)
	{
		Log.i(TAG, "onError " + errorId + ": " + message + " (" + errorClass + ")");
	}
}
