/*
 * Robolectric tests of the menu that the launcher start reaches: start() gives each test a fresh
 * process and its MenuActivity, and the tests click its views, read Settings and the stored
 * preferences, and play games through GameActivity, whose fields are read and set by name through
 * App. Settings, the stub OpenFeint login and the saved report files carry over between the steps
 * of one test, so several tests start again part way to prove that values survive. gameOver serves
 * the score tests: it loses a game and taps, and the caller checks which activity the finishing
 * game started.
 */
package com.brinetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.brinetra.divide.core.BadGuy;
import com.brinetra.divide.core.Field;
import com.brinetra.divide.game.GameActivity;
import com.brinetra.divide.game.GameView;
import com.brinetra.divide.game.MenuActivity;
import com.brinetra.divide.game.Settings;
import com.brinetra.pearlhunt.R;
import com.brinetra.utils.AdView;
import com.brinetra.utils.OpenFeintManager;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.ui.Dashboard;
import com.openfeint.internal.ui.IntroFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

/** The menu, settings, saved games, scores and error reports, from the menu that the start reaches. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	/**
	 * The menu being checked; tests that start again reassign it, so find() and background() read
	 * the new one.
	 */
	MenuActivity menu;

	@Before
	public void start() throws Exception
	{
		App.newProcess();
		menu = App.start().get();
	}

	View find(int id)
	{
		return menu.findViewById(id);
	}

	int background(int id)
	{
		// Compares resource ids rather than drawables, because Drawable has no content equality.
		return shadowOf(find(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void menuShowsBackgroundBannerButtonsAndToggles()
	{
		assertTrue(((ImageView) find(R.id.imgBackground)).getDrawable() instanceof AnimationDrawable);
		// The banner must be the eighth child of the menu layout, so reordering that layout breaks
		// this index.
		assertTrue(((android.view.ViewGroup) find(R.id.lytMenu)).getChildAt(7) instanceof AdView);
		assertEquals("Start, Scores, Music on, Sound on, Vibra on", App.shown(menu));
		assertEquals(R.drawable.button, background(R.id.btnStart));
		// Resume shows while a saved game can be resumed
		Settings.setCanRestoreGame(true);
		assertEquals("Start, Resume, Scores, Music on, Sound on, Vibra on", App.shown(menu));
	}

	@Test
	public void togglesFlipAndKeepTheSettings() throws Exception
	{
		// Each row holds the toggle's id, its background while on and its background while off;
		// one click must turn it off and swap the background.
		int[][] toggles = { { R.id.chkMusic, R.drawable.option_music_on, R.drawable.option_music_off },
				{ R.id.chkSound, R.drawable.option_sound_on, R.drawable.option_sound_off },
				{ R.id.chkVibra, R.drawable.option_vibra_on, R.drawable.option_vibra_off } };
		for (int[] t : toggles)
		{
			assertEquals(t[1], background(t[0]));
			find(t[0]).performClick();
			assertFalse(((ToggleButton) find(t[0])).isChecked());
			assertEquals(t[2], background(t[0]));
		}
		assertFalse(Settings.getMusicOn() || Settings.getSoundOn() || Settings.getVibrateOn());
		SharedPreferences stored = menu.getSharedPreferences("Settings", 0);
		// The defaults of true make a key that was never written fail the check, so all three must
		// be stored as false in the "Settings" file.
		assertFalse(stored.getBoolean("MusicOn", true) || stored.getBoolean("SoundOn", true) || stored.getBoolean("VibrateOn", true));
		App.newProcess();
		menu = App.start().get();
		// After a new process the labels read off, so the menu takes its toggles from what was
		// stored.
		assertEquals("Start, Scores, Music off, Sound off, Vibra off", App.shown(menu));
		find(R.id.chkSound).performClick();
		assertTrue(Settings.getSoundOn());
	}

	@Test
	public void settingsStartWithTheirDefaultsAndKeepWhatIsSet() throws Exception
	{
		assertTrue(Settings.getSaveToGlobalScore());
		assertFalse(Settings.getCanRestoreGame() || Settings.getAutoLogin() || Settings.getHintHiDone() || Settings.getHintScoreArtefactDone());
		assertEquals(0, Settings.getHighestScore());
		Settings.setHighestScore(4321);
		Settings.setSaveToGlobalScore(false);
		Settings.setHintHiDone(true);
		Settings.setHintScoreArtefactDone(true);
		Settings.setHintTicklishDone(true);
		App.newProcess();
		// The old menu still serves as the context that Settings reloads its stored values from.
		Settings.Init(menu);
		assertEquals(4321, Settings.getHighestScore());
		assertFalse(Settings.getSaveToGlobalScore());
		// The ticklish hint was not checked at the start, only that it is kept once set.
		assertTrue(Settings.getHintHiDone() && Settings.getHintScoreArtefactDone() && Settings.getHintTicklishDone());
	}

	@Test
	public void leavingARunningGameSavesItForResume() throws Exception
	{
		App.hintsDone();
		ActivityController<GameActivity> controller = App.newGame(menu);
		GameView view = App.view(controller.get());
		App.play(50);
		view.mScore = 700;
		App.put(view, "mLivesLeft", 2);
		// The first fly is kept so its position can be compared after the resume.
		BadGuy fly = ((BadGuy[]) App.get(view, "mFlies"))[0];
		controller.pause();
		assertEquals(GameView.PAUSE, view.mMode);
		assertEquals("Start, Resume, Scores, Music on, Sound on, Vibra on", App.shown(menu));
		// The click's Intent is what the Resume button started; building GameActivity from it
		// restores the saved game.
		Intent resume = App.click(menu, R.id.btnResume);
		GameView resumed = App.view(Robolectric.buildActivity(GameActivity.class, resume).setup().get());
		assertEquals(GameView.PAUSE, resumed.mMode);
		assertEquals(700, resumed.mScore);
		assertEquals(2, (int) App.get(resumed, "mLivesLeft"));
		assertEquals(1, (int) App.get(resumed, "mLevel"));
		BadGuy again = ((BadGuy[]) App.get(resumed, "mFlies"))[0];
		// The fly's resumed position must equal the last point of its track when the game was
		// left.
		assertEquals(fly.TrackX.getLast(), again.TrackX.getLast());
		assertEquals(fly.TrackY.getLast(), again.TrackY.getLast());
		Field field = App.get(resumed, "mField");
		// The middle of the field is still free, so no zone was wrongly locked by the save and
		// restore.
		assertTrue(field.isFree(field.getLocation(150, 160).Zone));
		// a tap goes on with it
		App.swipe((android.app.Activity) resumed.getContext(), 0, 0);
		assertEquals(GameView.RUNNING, resumed.mMode);
		// a lost game leaves nothing to resume
		resumed.setMode(GameView.LOST);
		// Losing clears the saved game, so Resume is gone from the menu.
		assertEquals("Start, Scores, Music on, Sound on, Vibra on", App.shown(menu));
	}

	/** Loses the game with this score and touches the screen, as the player does at game over. */
	GameActivity gameOver(long score) throws Exception
	{
		App.hintsDone();
		GameActivity game = App.newGame(menu).get();
		GameView view = App.view(game);
		view.mScore = score;
		view.setMode(GameView.LOST);
		App.swipe(game, 0, 0);
		// A tap on a lost game must finish the activity, which is what sends the score on.
		assertTrue(game.isFinishing());
		return game;
	}

	@Test
	public void scoresOpenTheDashboardAndABestScoreIsSubmittedAfterLogin() throws Exception
	{
		assertEquals(Dashboard.class.getName(), App.click(menu, R.id.btnScores).getComponent().getClassName());
		// logged out: the login screen first, then the score without the leaderboard
		GameActivity game = gameOver(1500);
		// Logged out, the finished game opens the login screen instead of the leaderboard.
		Intent login = shadowOf(game).getNextStartedActivity();
		assertEquals(IntroFlow.class.getName(), login.getComponent().getClassName());
		// The best score stays 0 until the login completes.
		assertEquals(0, Settings.getHighestScore());
		// Building the login screen logs the player in, after which the 1500 is recorded.
		Robolectric.buildActivity(IntroFlow.class, login).setup();
		assertTrue(OpenFeint.isUserLoggedIn());
		assertEquals(1500, Settings.getHighestScore());
		// After that first login no leaderboard follows.
		assertNull(shadowOf(game).getNextStartedActivity());
		// logged in: submitted, and the leaderboard opens
		game = gameOver(2500);
		// Logged in, the leaderboard opens at once, and auto login is on from then on.
		assertEquals(Dashboard.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2500, Settings.getHighestScore());
		assertTrue(Settings.getAutoLogin());
	}

	@Test
	public void onlyAScoreAboveTheBestWithGlobalScoresOnIsSubmitted() throws Exception
	{
		Settings.setHighestScore(3000);
		// 3000 equals the best of 3000, so it is not above it and nothing opens.
		assertNull(shadowOf(gameOver(3000)).getNextStartedActivity());
		Settings.setSaveToGlobalScore(false);
		// With global scores off, even 5000 opens nothing.
		assertNull(shadowOf(gameOver(5000)).getNextStartedActivity());
		// while a login is under way no second login screen opens
		Settings.setSaveToGlobalScore(true);
		assertEquals(IntroFlow.class.getName(), shadowOf(gameOver(5000)).getNextStartedActivity().getComponent().getClassName());
		GameActivity game = App.newGame(menu).get();
		OpenFeintManager.submitScore(game, 6000);
		// The login screen opened just before was never built, so the login is still under way and
		// submitting 6000 opens nothing more.
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void reportedProblemsAndCrashesAreOfferedByMailAtTheNextStart() throws Exception
	{
		GameActivity game = App.newGame(menu).get();
		GameView view = App.view(game);
		view.mScore = 321;
		Field field = App.get(view, "mField");
		field.lockZone(1);
		// The second lock makes a handled problem that is saved as a report file naming zone 1 and
		// the score of 321.
		field.lockZone(2);
		assertEquals(1, game.fileList().length);
		String report = App.read(game, game.fileList()[0]);
		assertTrue(report.contains("Zone is already locked"));
		assertTrue(report.contains("Zone=1"));
		assertTrue(report.contains("mScore=321"));
		// Calling the default handler directly acts as a crash and writes a second report.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		assertEquals(2, game.fileList().length);

		menu = App.start().get();
		// At the next start the menu finds the reports and asks whether to send them.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle(0);
		// The started activity is a chooser, and the mail itself is its EXTRA_INTENT.
		Intent mail = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("reports@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Both reports travel in one mail, and sending deletes their files.
		assertTrue(text.contains("Zone is already locked") && text.contains("IllegalStateException: crash"));
		assertEquals(0, game.fileList().length);
	}

	@Test
	public void aNoClearsTheReportsAndOnlyTheNewestAreKept() throws Exception
	{
		for (int i = 0; i < 7; i++)
			com.brinetra.utils.ErrorReporter.saveHandledException(null, new Exception("problem " + i), new HashMap<String, String>());
		// Seven reports are saved but only five files remain.
		assertEquals(5, menu.fileList().length);
		menu = App.start().get();
		// Answering no sends nothing and still deletes every report.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle(0);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(0, menu.fileList().length);
	}
}
