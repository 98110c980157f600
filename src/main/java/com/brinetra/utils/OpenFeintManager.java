/*
 * Wraps the OpenFeint SDK in static state so the game can log in, post scores to one leaderboard
 * and open the dashboard screens. setCurrentActivity initialises the SDK on first use, logging in
 * straight away only when Settings has auto-login saved. A score submitted while logged out is
 * held in scoreToSubmit and the login flow is started. The delegate's userLoggedIn then submits
 * that score again. Most methods catch Throwable and report it to Flurry rather than throwing.
 */
package com.brinetra.utils;

import android.app.Activity;
import android.content.Intent;

import com.brinetra.divide.game.ResourceManager;
import com.brinetra.divide.game.Settings;
import com.flurry.android.FlurryAgent;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.resource.User;
import com.openfeint.api.ui.Dashboard;
import com.openfeint.internal.ui.IntroFlow;

public class OpenFeintManager
{
	/**
	 * Assigned only in userLoggedIn, so it stays null until the first login completes; submitScore
	 * passes it to submitTo.
	 */
	private static Leaderboard Leaderboard;
	/**
	 * While true, login returns at once, so a second intro flow is not started over a pending
	 * attempt. A login or a logout clears it.
	 */
	private static boolean LoggingIn = false;
	/**
	 * Marks a score waiting for login. The next logged-in submitScore clears it instead of opening
	 * the leaderboard.
	 */
	private static boolean submitScoreOnLogin = false;
	private static long scoreToSubmit = -1;
	private static boolean isInitialised = false;
	
	public static void init(Activity context)
	{
		try
		{
			OpenFeintSettings settings = new OpenFeintSettings(ResourceManager.getAppName(), ResourceManager.getAppKey(), ResourceManager.getAppSecret(), ResourceManager.getAppID());
			OpenFeintDelegate ofd = new OpenFeintDelegate()
			{
				public void userLoggedIn(CurrentUser user)
				{
					try
					{
						Settings.setAutoLogin(true);
						Leaderboard = new Leaderboard(ResourceManager.getLeaderboardID());
						LoggingIn = false;
						Settings.setSaveToGlobalScore(true);
						// The null context is not read, because a logged-in user takes the branch
						// of submitScore that ignores context.
						if (submitScoreOnLogin) submitScore(null, scoreToSubmit);
					} catch (Throwable e)
					{
						FlurryAgent.onError("OpenFeintManager.userLoggedIn", e.getMessage(), "");
					}
				}

				@Override
				public void userLoggedOut(User user)
				{
					try
					{
						Settings.setAutoLogin(false);
						// A logout while a login attempt is in progress stops saving to the global score
						if (LoggingIn) Settings.setSaveToGlobalScore(false);
						LoggingIn = false;
						submitScoreOnLogin = false;
					} catch (Throwable e)
					{
						FlurryAgent.onError("OpenFeintManager.userLoggedOut", e.getMessage(), "");
					}
				}
			};
			if (Settings.getAutoLogin())
			{
				// Set before initialize so that login calls made during the automatic attempt
				// return early.
				LoggingIn = true;
				OpenFeint.initialize(context, settings, ofd);
			} else
			{
				OpenFeint.initializeWithoutLoggingIn(context, settings, ofd);
			}
			isInitialised = true;
		} catch (Throwable e)
		{
			FlurryAgent.onError("OpenFeintManager.init", e.getMessage(), "");
		}
	}

	public static void release()
	{

	}

	public static void login(Activity context, boolean forceLogin)
	{
		try
		{
			if (LoggingIn) return;
			// forceLogin reopens the intro flow even if a user is already logged in.
			if (!OpenFeint.isUserLoggedIn() || forceLogin)
			{
				LoggingIn = true;
				Intent i = new Intent(context, IntroFlow.class);
				context.startActivity(i);
			}
		} catch (Throwable e)
		{
			FlurryAgent.onError("OpenFeintManager.login", e.getMessage(), "");
		}
	}

	public static void submitScore(Activity context, long score)
	{
		try
		{
			// Stored before the login check so the deferred submit uses this value.
			scoreToSubmit = score;
			if (OpenFeint.isUserLoggedIn())
			{
				Score s = new Score(score);
				Score.SubmitToCB cb = new Score.SubmitToCB()
				{
					@Override
					public void onSuccess(boolean newPlayerScore)
					{
						// Stores the score this submission sent, even if a later submitScore call
						// has changed scoreToSubmit since.
						if (newPlayerScore) Settings.setHighestScore(score);
					}
				};
				s.submitTo(Leaderboard, cb);

				// Example: while logged out, submitScore(ctx, 500) sets the flag and starts login.
				// userLoggedIn then calls submitScore(null, 500), which sends 500 and clears the
				// flag without opening the leaderboard.
				if (submitScoreOnLogin)
					submitScoreOnLogin = false;
				else
					showLeaderboard();
			} else
			{
				submitScoreOnLogin = true;
				login(context, false);
			}
		} catch (Throwable e)
		{
			FlurryAgent.onError("OpenFeintManager.submitScore", e.getMessage(), "");
		}
	}

	public static void showDashboard(Activity context)
	{
		try
		{
			Dashboard.open();
		} catch (Throwable e)
		{
			FlurryAgent.onError("OpenFeintManager.showDashboard", e.getMessage(), "");
		}
	}

	public static void showLeaderboard()
	{
		try
		{
			Dashboard.openLeaderboard(ResourceManager.getLeaderboardID());
		} catch (Throwable e)
		{
			FlurryAgent.onError("OpenFeintManager.showLeaderboard", e.getMessage(), "");
		}
	}

	public static void setCurrentActivity(Activity context)
	{
		// OpenFeint is initialised lazily with the first activity set
		if (!isInitialised)
		{
			init(context);
		}
		// Runs on every call, so the SDK is always given the newest activity once initialised.
		OpenFeint.setCurrentActivity(context);
	}
}
