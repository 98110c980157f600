/*
 * Robolectric tests that run the app the way a player does: from the launcher, through the menu,
 * into a game. They use App's helpers to swipe, wait, pin creatures and read private fields. They
 * check the first-time hints and the order they appear in, sounds, music and vibration with their
 * settings, the ad banner's refresher thread across pause and resume, and the FlurryAgent log
 * lines. Each test starts from cleared singletons and the menu. newGame must run before player,
 * fly and hint, which read the current game's view.
 */
package com.brinetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinetra.divide.core.BadGuy;
import com.brinetra.divide.core.GoodGuy;
import com.brinetra.divide.game.GameActivity;
import com.brinetra.divide.game.GameView;
import com.brinetra.divide.game.MenuActivity;
import com.brinetra.divide.game.ResourceManager;
import com.brinetra.divide.game.Settings;
import com.brinetra.pearlhunt.R;
import com.brinetra.utils.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Hints, sounds, vibration, ads and analytics in play. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest
{
	/**
	 * Opened before each test; a fresh process starts on the menu.
	 */
	MenuActivity menu;
	/**
	 * Null until newGame runs; each call replaces it and the game and view below with a new game.
	 */
	ActivityController<GameActivity> controller;
	GameActivity game;
	GameView view;

	@Before
	public void start() throws Exception
	{
		// Clears settings and singletons left by earlier tests, so hints count as unseen and
		// sound, music and vibration start on.
		App.newProcess();
		menu = App.start().get();
		GameSurface.drawing = true;
	}

	@After
	public void stop() throws InterruptedException
	{
		// Runs after every test, failed ones too.
		GameSurface.stop();
	}

	void newGame()
	{
		controller = App.newGame(menu);
		game = controller.get();
		view = App.view(game);
	}

	GoodGuy player() throws Exception
	{
		return App.get(view, "mPlayer");
	}

	BadGuy fly() throws Exception
	{
		return ((BadGuy[]) App.get(view, "mFlies"))[0];
	}

	int hint() throws Exception
	{
		// Returns -1 outside HINT mode, so an assert can tell "no hint" apart from any hint id;
		// mHint is read only while a hint shows.
		return view.mMode == GameView.HINT ? (int) App.get(view, "mHint") : -1;
	}

	/** Dismisses the hint shown, once its controls unlock. */
	void tap()
	{
		// Advances the main looper's clock by 1.5 s, so the game's timers fire before the tap
		// lands.
		App.idle(1500);
		App.swipe(game, 0, 0);
	}

	@Test
	public void firstTimeHintsShowOnceEach() throws Exception
	{
		newGame();
		assertEquals(ResourceManager.HINT_HI, hint());
		tap();
		assertEquals(ResourceManager.HINT_MOVE, hint());
		tap();
		assertEquals(GameView.RUNNING, view.mMode);
		// The creature sits at x 40, away from the octopus's path down from its start at x 150.
		App.pin(game, 40, 160);
		App.steer(game, 0, 100, 2);
		App.play(200);
		// A zero swipe stops the octopus in the free zone, which shows the stop hint.
		App.steer(game, 0, 0, 0);
		assertEquals(ResourceManager.HINT_STOP, hint());
		tap();
		// Going on down to the bottom border closes the track and captures a zone, which shows the
		// zone hint.
		App.steer(game, 0, 100, 2);
		assertTrue(App.until(() -> view.mMode == GameView.HINT, 5000));
		assertEquals(ResourceManager.HINT_ZONE, hint());
		tap();
		assertTrue(Settings.getHintHiDone() && Settings.getHintMoveDone() && Settings.getHintStopDone() && Settings.getHintZoneDone());
		// not again
		newGame();
		App.play(100);
		assertEquals(GameView.RUNNING, view.mMode);
	}

	@Test
	public void deathAndPearlHintsShowTheFirstTime() throws Exception
	{
		// The first two hints are marked seen, so the first hint in play is the one for meeting a
		// creature.
		Settings.setHintHiDone(true);
		Settings.setHintMoveDone(true);
		newGame();
		// The creature is held at (150, 200), right in the octopus's way down.
		App.pin(game, 150, 200);
		App.steer(game, 0, 100, 2);
		assertTrue(App.until(() -> view.mMode == GameView.HINT, 5000));
		assertEquals(ResourceManager.HINT_KILLED, hint());
		tap();
		// Dying resets the octopus; the test waits until it is alive again before steering.
		assertTrue(App.until(() -> { try { return player().isAlive(); } catch (Exception e) { throw new RuntimeException(e); } }, 3000));
		// The creature is moved to the far corner, so crossing its own track is the only way the
		// octopus can die.
		App.pin(game, 280, 300);
		App.crossOwnTrack(game);
		assertTrue(App.until(() -> view.mMode == GameView.HINT, 3000));
		assertEquals(ResourceManager.HINT_DIED, hint());
		tap();
		// the pearl
		App.put(view, "mLevel", ResourceManager.getScoreArtefactMinLevel());
		view.setMode(GameView.WON);
		App.swipe(game, 0, 0);
		App.idle(ResourceManager.getScoreArtefactHideTime());
		assertTrue(App.until(() -> view.mMode == GameView.HINT, 1000));
		assertEquals(ResourceManager.HINT_SCORE_ARTIFACT, hint());
		tap();
		App.play(100);
		assertEquals(GameView.RUNNING, view.mMode);
		assertTrue(Settings.getHintKilledDone() && Settings.getHintDiedDone() && Settings.getHintScoreArtefactDone());
	}

	/**
	 * True if any of the given sounds was played since the sounds were last set up.
	 */
	boolean playedAny(int... sounds) throws Exception
	{
		for (int sound : sounds)
			if (App.played(sound))
				return true;
		return false;
	}

	static final int[] OCTOPUS = { R.raw.octopus_1, R.raw.octopus_2, R.raw.octopus_3, R.raw.octopus_4, R.raw.octopus_5,
			R.raw.octopus_6, R.raw.octopus_7, R.raw.octopus_8, R.raw.octopus_9, R.raw.octopus_10, R.raw.octopus_11 };
	static final int[] SNAPS = { R.raw.badguy_1, R.raw.badguy_2, R.raw.badguy_3, R.raw.badguy_4, R.raw.badguy_5, R.raw.badguy_6 };

	@Test
	public void soundsAndVibrationOfPlay() throws Exception
	{
		// Vibration starts on, so two clicks leave it on; the first click also plays the button
		// sound.
		menu.findViewById(R.id.chkVibra).performClick();
		assertTrue(App.played(R.raw.button_click));
		menu.findViewById(R.id.chkVibra).performClick();
		App.hintsDone();
		newGame();
		assertTrue(App.theme().isPlaying());
		App.pin(game, 40, 160);
		App.steer(game, 0, 100, 2);
		App.play(100);
		assertTrue(playedAny(OCTOPUS));
		assertTrue(App.until(() -> { try { return App.played(R.raw.zone_captured); } catch (Exception e) { throw new RuntimeException(e); } }, 5000));
		// Capturing the zone vibrates the device for 100 ms.
		assertTrue(App.until(() -> App.vibrated() == 100, 1000));
		// the creatures snap now and then
		assertTrue(App.until(() -> { try { return playedAny(SNAPS); } catch (Exception e) { throw new RuntimeException(e); } }, 6000));
		// Losing window focus stops the theme.
		controller.windowFocusChanged(false);
		assertFalse(App.theme().isPlaying());
	}

	@Test
	public void soundMusicAndVibrationObeyTheSettings() throws Exception
	{
		// With sound off, effects stay silent while the theme still plays, since music has a
		// setting of its own.
		Settings.setSoundOn(false);
		com.brinetra.divide.game.SoundManager.playSound(com.brinetra.divide.game.SoundManager.ZONE_CAPTURED, 1);
		assertFalse(App.played(R.raw.zone_captured));
		com.brinetra.divide.game.SoundManager.playSound(com.brinetra.divide.game.SoundManager.GAME_THEME, 0);
		assertTrue(App.theme().isPlaying());
		// a stopped theme plays again, on a player that keeps to its states as a device's does
		org.robolectric.Shadows.shadowOf(App.theme()).setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		com.brinetra.divide.game.SoundManager.stopSound(com.brinetra.divide.game.SoundManager.GAME_THEME);
		assertFalse(App.theme().isPlaying());
		com.brinetra.divide.game.SoundManager.playSound(com.brinetra.divide.game.SoundManager.GAME_THEME, 0);
		assertTrue(App.theme().isPlaying());
		// Stops the theme first, so the next assert shows that music off keeps it from starting,
		// not that it was still playing.
		com.brinetra.divide.game.SoundManager.stopAllSounds();
		Settings.setSoundOn(true);
		Settings.setMusicOn(false);
		com.brinetra.divide.game.SoundManager.playSound(com.brinetra.divide.game.SoundManager.GAME_THEME, 0);
		assertFalse(App.theme().isPlaying());
		com.brinetra.divide.game.SoundManager.playSound(com.brinetra.divide.game.SoundManager.ZONE_CAPTURED, 1);
		assertTrue(App.played(R.raw.zone_captured));
		Settings.setVibrateOn(false);
		com.brinetra.utils.VibratorManager.vibrate(100);
		// No vibration has happened yet in this test, so the device reports 0.
		assertEquals(0, App.vibrated());
		Settings.setVibrateOn(true);
		com.brinetra.utils.VibratorManager.vibrate(100);
		assertEquals(100, App.vibrated());
	}

	@Test
	public void bannersRefreshEmptyAndAnalyticsHearTheGame() throws Exception
	{
		App.hintsDone();
		newGame();
		AdView banner = (AdView) ((android.view.ViewGroup) game.findViewById(R.id.lytGame)).getChildAt(1);
		// The AdMob log line shows the banner made a request; none of its children is visible
		// afterwards.
		assertTrue(App.until(() -> ShadowLog.getLogsForTag("AdMob").size() > 0, 2000));
		for (int i = 0; i < banner.getChildCount(); i++)
			assertFalse(banner.getChildAt(i).getVisibility() == android.view.View.VISIBLE);
		Thread refresher = App.get(banner, "adRefresher");
		assertTrue(refresher.isAlive());
		// paused and back within one refresh, only the new refresher goes on
		controller.pause().resume();
		refresher.interrupt();
		refresher.join(1000);
		assertFalse(refresher.isAlive());
		refresher = App.get(banner, "adRefresher");
		assertTrue(refresher.isAlive());
		// After pause and stop, the refresher in the field ends too, and none is started in its
		// place.
		controller.pause().stop();
		refresher.interrupt();
		refresher.join(1000);
		assertFalse(refresher.isAlive());
		String analytics = ShadowLog.getLogsForTag("FlurryAgent").toString();
		// Each line is the message of its own assert, so a failure names the log entry that is
		// missing.
		for (String said : new String[] { "onStartSession UploadActivity", "onStartSession MenuActivity", "onStartSession GameActivity",
				"onEvent Game Started", "onEvent Level started (1)", "onEndSession GameActivity" })
			assertTrue(said, analytics.contains(said));
	}
}
