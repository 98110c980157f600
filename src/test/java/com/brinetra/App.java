package com.brinetra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import com.brinetra.divide.game.BitmapManager;
import com.brinetra.divide.game.GameActivity;
import com.brinetra.divide.game.MenuActivity;
import com.brinetra.divide.game.ResourceManager;
import com.brinetra.divide.game.Settings;
import com.brinetra.divide.game.SoundManager;
import com.brinetra.pearlhunt.UploadActivity;
import com.brinetra.utils.ErrorReporter;
import com.brinetra.utils.OpenFeintManager;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.Score;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** Starts the app as a player does, each test in a process of its own. */
public class App
{
	/** Clears the process-wide singletons, as a new process starts with them clear. */
	public static void newProcess() throws Exception
	{
		for (Field f : Settings.class.getDeclaredFields())
			if (f.getType() == boolean.class && java.lang.reflect.Modifier.isStatic(f.getModifiers()))
				set(Settings.class, f.getName(), f.getName().matches("SoundOn|MusicOn|VibrateOn|SaveToGlobalScore"));
		set(Settings.class, "HighestScore", 0L);
		set(ResourceManager.class, "isInitialised", false);
		BitmapManager.release();
		SoundManager.release(true);
		set(OpenFeintManager.class, "isInitialised", false);
		set(OpenFeintManager.class, "LoggingIn", false);
		set(OpenFeintManager.class, "submitScoreOnLogin", false);
		set(OpenFeint.class, "user", null);
		set(ErrorReporter.class, "context", null);
		Score.best.clear();
		GameActivity.Restore = false;
	}

	static void set(Class<?> c, String name, Object value) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the launcher activity, waits out its splash time and returns the menu it opens. */
	public static ActivityController<MenuActivity> start() throws Exception
	{
		UploadActivity splash = Robolectric.buildActivity(UploadActivity.class).setup().get();
		Intent menu = null;
		for (int i = 0; i < 200 && menu == null; i++)
		{
			Thread.sleep(5);
			idle(100);
			menu = shadowOf(splash).getNextStartedActivity();
		}
		assertTrue(splash.isFinishing());
		return Robolectric.buildActivity(MenuActivity.class, menu).setup();
	}

	/** What the menu shows: its visible buttons and toggles, each toggle with its state. */
	public static String shown(MenuActivity menu)
	{
		StringBuilder s = new StringBuilder();
		ViewGroup layout = menu.findViewById(com.brinetra.pearlhunt.R.id.lytMenu);
		for (int i = 0; i < layout.getChildCount(); i++)
		{
			View v = layout.getChildAt(i);
			if (v.getVisibility() != View.VISIBLE || !(v instanceof Button))
				continue;
			s.append(s.length() > 0 ? ", " : "");
			if (v instanceof ToggleButton)
				s.append(((ToggleButton) v).getTextOn()).append(((ToggleButton) v).isChecked() ? " on" : " off");
			else
				s.append(((Button) v).getText());
		}
		return s.toString();
	}
}
