package com.brinetra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import com.brinetra.divide.core.BadGuy;
import com.brinetra.divide.core.GoodGuy;
import com.brinetra.divide.core.PointLocation;
import com.brinetra.divide.game.BitmapManager;
import com.brinetra.divide.game.GameActivity;
import com.brinetra.divide.game.GameView;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/** Starts the app as a player does, each test in a process of its own. */
public class App
{
	/** Clears the process-wide singletons, as a new process starts with them clear. */
	public static void newProcess() throws Exception
	{
		// Static booleans of Settings go back to a fresh install: sound, music, vibration and
		// global score on, every other flag, such as the hints, off.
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
		// the host plays any sound the game hands to its media player, for ten minutes
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
	}

	static void set(Class<?> c, String name, Object value) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A field of an object, private ones too. */
	@SuppressWarnings("unchecked")
	public static <T> T get(Object o, String name) throws Exception
	{
		Class<?> c = o.getClass();
		// Walks up the superclasses to the one declaring the field; a name declared nowhere ends
		// in a NullPointerException past Object.
		while (!java.util.Arrays.stream(c.getDeclaredFields()).anyMatch(f -> f.getName().equals(name)))
			c = c.getSuperclass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	public static void put(Object o, String name, Object value) throws Exception
	{
		// Unlike get, this looks only at the object's own class, so an inherited field throws
		// NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** A file among the app's files, as text. */
	public static String read(Activity activity, String name) throws java.io.IOException
	{
		return new String(java.nio.file.Files.readAllBytes(new java.io.File(activity.getFilesDir(), name).toPath()), "UTF-8");
	}

	/** Clicks a view of the activity and returns the activity that this starts, if any. */
	public static Intent click(Activity activity, int id)
	{
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Presses Start on the menu and returns the game it opens, shown and focused. */
	public static ActivityController<GameActivity> newGame(MenuActivity menu)
	{
		Intent game = click(menu, com.brinetra.pearlhunt.R.id.btnStart);
		return Robolectric.buildActivity(GameActivity.class, game).setup().windowFocusChanged(true);
	}

	public static GameView view(Activity game)
	{
		return game.findViewById(com.brinetra.pearlhunt.R.id.game);
	}

	/** Touches the screen at (x, y) and lifts the finger dx, dy further: a swipe, or a tap. */
	public static void swipe(Activity activity, float dx, float dy)
	{
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 240, 0));
		// a finger stays on the screen for a while
		try
		{
			Thread.sleep(50);
		} catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
		// The up event keeps the down time t; with dx and dy of 0 the gesture is a tap.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160 + dx, 240 + dy, 0));
	}

	/**
	 * Swipes until the octopus takes the direction (0: stopped), or dies. The game's loop reads the
	 * direction at the start of a frame and sets it back to that at the frame's move, so a swipe
	 * that falls within a frame is lost, and the player swipes again.
	 */
	public static void steer(Activity game, float dx, float dy, int direction) throws Exception
	{
		GoodGuy player = get(view(game), "mPlayer");
		// At most five swipes with 20 ms of play each; if the direction is never taken, this
		// returns without failing.
		for (int i = 0; i < 5; i++)
		{
			swipe(game, dx, dy);
			play(20);
			if (player.currentDirection == direction || !player.isAlive())
				return;
		}
	}

	/** Steers the octopus down, right, up and left, back across its own track. */
	public static void crossOwnTrack(Activity game) throws Exception
	{
		// Directions as the calls use them: 2 down, 4 right, 1 up, 3 left.
		steer(game, 0, 100, 2);
		play(700);
		steer(game, 100, 0, 4);
		play(400);
		steer(game, 0, -100, 1);
		play(300);
		steer(game, -100, 0, 3);
	}

	/** Waits in real time while the game's loop runs, delivering the game's timers. */
	public static void play(long ms) throws InterruptedException
	{
		// Each step sleeps 10 ms and advances the main looper 10 ms, so looper time keeps up with
		// the game's thread; play(0) still runs one step.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() <= end;)
		{
			Thread.sleep(10);
			idle(10);
		}
	}

	/** Plays until the condition holds, for at most ms; says whether it came to hold. */
	public static boolean until(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException
	{
		// The condition is checked before every 10 ms step, so one that already holds returns at
		// once.
		for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); play(0))
			if (System.currentTimeMillis() > end)
				return false;
		return true;
	}

	/**
	 * Pauses the game, holds its creatures almost still at the places given (x, y of the field for
	 * each), and goes on with a tap.
	 */
	public static void pin(Activity game, int... places) throws Exception
	{
		GameView view = view(game);
		view.setMode(GameView.PAUSE);
		play(50);
		BadGuy[] flies = get(view, "mFlies");
		// places needs two numbers for each creature; fewer throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < flies.length; i++)
			pin(flies[i], places[2 * i], places[2 * i + 1]);
		swipe(game, 0, 0);
	}

	static void pin(BadGuy fly, int x, int y) throws Exception
	{
		com.brinetra.divide.core.Field field = get(fly, "mField");
		PointLocation p = field.getLocation(x, y);
		put(fly, "position", p);
		// The start gets its own copy, not the same object as position.
		put(fly, "startPosition", p.copy());
		put(fly, "startTimeElapsed", 0L);
		// Not zero: at 1e-6 px/ms a creature drifts only 0.06 px in a minute.
		put(fly, "speedX", 1e-6);
		put(fly, "speedY", 1e-6);
		// The zone and the collision data must follow the new place, or the creature would collide
		// where it was.
		fly.Zone = p.Zone;
		fly.updateCollision();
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
		// At most 200 tries of 100 ms, up to 20 s of looper time for the splash.
		for (int i = 0; i < 200 && menu == null; i++)
		{
			Thread.sleep(5);
			idle(100);
			menu = shadowOf(splash).getNextStartedActivity();
		}
		assertTrue(splash.isFinishing());
		return Robolectric.buildActivity(MenuActivity.class, menu).setup();
	}

	/** The game's sound manager, as the app set it up. */
	static Object sounds() throws Exception
	{
		Field f = SoundManager.class.getDeclaredField("soundManager");
		f.setAccessible(true);
		return f.get(null);
	}

	/** Whether the game played this sound since its sounds were last set up. */
	public static boolean played(int sound) throws Exception
	{
		Field f = SoundManager.class.getDeclaredField("soundPoolCritical");
		f.setAccessible(true);
		// Retries until the list is read without a concurrent change.
		while (true)
			try
			{
				return shadowOf((android.media.SoundPool) f.get(sounds())).wasResourcePlayed(sound);
			} catch (java.util.ConcurrentModificationException playedMeanwhile)
			{
				// the game's loop played a sound while its list was read: read it again
			}
	}

	/** The media player of the game's theme. */
	public static android.media.MediaPlayer theme() throws Exception
	{
		Field f = SoundManager.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		// The map is keyed by sound id, as SoundManager.GAME_THEME is.
		return ((java.util.Map<Integer, android.media.MediaPlayer>) f.get(sounds())).get(SoundManager.GAME_THEME);
	}

	/** How long the device last vibrated for, 0 when it did not. */
	public static long vibrated()
	{
		android.os.Vibrator v = (android.os.Vibrator) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.VIBRATOR_SERVICE);
		return shadowOf(v).getMilliseconds();
	}

	/** A returning player: the hints were shown before. */
	public static void hintsDone()
	{
		Settings.setHintHiDone(true);
		Settings.setHintMoveDone(true);
		Settings.setHintStopDone(true);
		Settings.setHintKilledDone(true);
		Settings.setHintDiedDone(true);
		Settings.setHintZoneDone(true);
		Settings.setHintScoreArtefactDone(true);
	}

	/** What the menu shows: its visible buttons and toggles, each toggle with its state. */
	public static String shown(MenuActivity menu)
	{
		StringBuilder s = new StringBuilder();
		ViewGroup layout = menu.findViewById(com.brinetra.pearlhunt.R.id.lytMenu);
		for (int i = 0; i < layout.getChildCount(); i++)
		{
			View v = layout.getChildAt(i);
			// ToggleButton is a Button, so toggles are included and named by their on text.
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
