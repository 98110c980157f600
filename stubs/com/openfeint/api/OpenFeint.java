// Stand-in for the OpenFeint scores and sign-in service, which can't be had here: it keeps the
// delegate and the current activity, and logs the player in at once when asked to.
package com.openfeint.api;

import android.app.Activity;
import android.content.Context;

import com.openfeint.api.resource.CurrentUser;

public class OpenFeint
{
	private static OpenFeintDelegate delegate;
	private static Activity currentActivity;
	private static CurrentUser user;

	public static void initialize(Context context, OpenFeintSettings settings, OpenFeintDelegate ofd)
	{
		initializeWithoutLoggingIn(context, settings, ofd);
		login();
	}

	public static void initializeWithoutLoggingIn(Context context, OpenFeintSettings settings, OpenFeintDelegate ofd)
	{
		delegate = ofd;
		if (context instanceof Activity)
			currentActivity = (Activity) context;
	}

	/** Logs the player in and tells the delegate. */
	public static void login()
	{
		user = new CurrentUser();
		if (delegate != null)
			delegate.userLoggedIn(user);
	}

	public static boolean isUserLoggedIn()
	{
		return user != null;
	}

	public static void setCurrentActivity(Activity activity)
	{
		currentActivity = activity;
	}

	public static Activity getCurrentActivity()
	{
		return currentActivity;
	}
}
