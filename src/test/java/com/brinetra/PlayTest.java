package com.brinetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.brinetra.divide.core.BadGuy;
import com.brinetra.divide.core.Field;
import com.brinetra.divide.core.GoodGuy;
import com.brinetra.divide.core.PointLocation;
import com.brinetra.divide.game.GameActivity;
import com.brinetra.divide.game.GameView;
import com.brinetra.divide.game.MenuActivity;
import com.brinetra.divide.game.ResourceManager;
import com.brinetra.pearlhunt.R;
import com.openfeint.internal.ui.IntroFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * New games, moves and captures, deaths, won levels, the pearl and re-created views, played
 * through GameActivity with the game's own loop running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest
{
	MenuActivity menu;
	ActivityController<GameActivity> controller;
	GameActivity game;
	GameView view;
	Field field;
	GoodGuy player;

	@Before
	public void start() throws Exception
	{
		App.newProcess();
		menu = App.start().get();
		App.hintsDone();
		// Drawing is turned on before the game is made, so its loop gets a canvas from the first
		// frame.
		GameSurface.drawing = true;
		controller = App.newGame(menu);
		game = controller.get();
		view = App.view(game);
		refresh();
	}

	@After
	public void stop() throws InterruptedException
	{
		// This test's loops stop drawing before the next test starts.
		GameSurface.stop();
	}

	/** The field and octopus the view plays now: a new level makes new ones. */
	void refresh() throws Exception
	{
		field = App.get(view, "mField");
		player = App.get(view, "mPlayer");
	}

	BadGuy[] flies() throws Exception
	{
		return App.get(view, "mFlies");
	}

	/** Where the octopus is: the end of its track, which the game's loop may be just moving. */
	PointLocation at()
	{
		// The loop may change the track between calls, so the read is retried until a point comes
		// back.
		while (true)
			try
			{
				PointLocation last = player.Track.getLast();
				if (last != null)
					return last;
			} catch (java.util.NoSuchElementException moving)
			{
			}
	}

	boolean stopped()
	{
		// As the tests steer: 2 is down, 3 is left, 4 is right, 0 is stopped.
		return player.currentDirection == 0;
	}

	/** Stopped on the border with its part locked: the loop locks it after the stop, in the same frame. */
	boolean captured()
	{
		// The checked exception is rethrown unchecked, so the method can serve as a condition for
		// App.until.
		try
		{
			return stopped() && locked() > 0;
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Moves the octopus from its start on the top border left, and stops it at x or less. */
	void goLeftTo(int x) throws Exception
	{
		App.steer(game, -100, 0, 3);
		// The stop comes after the check, so the octopus may pass x by a little.
		assertTrue(App.until(() -> at().X <= x, 3000));
		App.steer(game, 0, 0, 0);
	}

	static boolean played(int sound)
	{
		try
		{
			return App.played(sound);
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	double locked() throws Exception
	{
		return App.get(view, "mLockedArea");
	}

	@Test
	public void newGame() throws Exception
	{
		App.play(100);
		int inside = field.getLocation(150, 160).Zone;
		assertTrue(field.isFree(inside));
		// Points on the four borders, which start locked.
		for (int[] frame : new int[][] { { 150, 2 }, { 150, 327 }, { 2, 160 }, { 297, 160 } })
			assertFalse(field.isFree(field.getLocation(frame[0], frame[1]).Zone));
		assertEquals(ResourceManager.getStartX(), at().X);
		assertEquals(ResourceManager.getStartY(), at().Y);
		assertTrue(at().IsOnTheBorder());
		assertEquals(1, flies().length);
		assertEquals(4, (int) App.get(view, "mLivesLeft"));
		assertEquals(0, view.mScore);
		assertEquals(GameView.RUNNING, view.mMode);
	}

	@Test
	public void swipesSteerAndTapsStop() throws Exception
	{
		App.pin(game, 40, 300);
		App.steer(game, 0, 100, 2);
		App.play(300);
		assertEquals(2, player.currentDirection);
		App.steer(game, 0, 0, 0);
		assertTrue(stopped());
		int y = at().Y;
		// The start is at y 6, so a larger y means it moved down.
		assertTrue(y > 6);
		// stopped in the middle of a track, it can't turn back onto it
		App.swipe(game, 0, -100);
		App.play(100);
		assertTrue(stopped());
		assertEquals(y, at().Y);
		App.steer(game, 100, 0, 4);
		App.play(200);
		assertEquals(4, player.currentDirection);
		assertTrue(at().X > 150);
		// the opposite swipe stops it
		App.steer(game, -100, 0, 0);
		assertTrue(stopped());
	}

	@Test
	public void trackAcrossTheZoneLocksThePartWithoutCreatures() throws Exception
	{
		// With (40,160) pinned, the left part keeps the creature and stays free, and the right
		// part locks.
		App.pin(game, 40, 160);
		App.steer(game, 0, 100, 2);
		assertTrue(App.until(this::captured, 5000));
		assertEquals(150, at().X);
		assertEquals(323, at().Y);
		assertTrue(field.isFree(field.getLocation(40, 160).Zone));
		assertFalse(field.isFree(field.getLocation(200, 160).Zone));
		double share = locked();
		// the right part, of the inside less a creature
		assertEquals(143.0 * 317 / (288 * 318 - 16 * 16), share, 1e-9);
		assertEquals((int) (share * share * 10000), view.mScore);
		// The capture's score also shows as a popup in the loop.
		ArrayList<Integer> popups = App.get(App.get(view, "gameThread"), "scoreValues");
		assertTrue(popups.contains((int) view.mScore));
	}

	@Test
	public void deathsCostLivesUntilTheGameIsLost() throws Exception
	{
		// the track crossing itself
		App.crossOwnTrack(game);
		assertTrue(App.until(() -> !player.isAlive(), 3000));
		assertTrue(App.until(() -> played(R.raw.hero_dies), 1000));
		// After the fade it comes back at the start (150,6), one life fewer.
		App.idle(ResourceManager.getDiedFadingTime());
		assertTrue(player.isAlive());
		assertEquals(3, (int) App.get(view, "mLivesLeft"));
		assertEquals(150, at().X);
		assertEquals(6, at().Y);
		// a creature touching the track, with no life left
		App.put(view, "mLivesLeft", 0);
		App.pin(game, 150, 200);
		view.mScore = 1000;
		App.steer(game, 0, 100, 2);
		assertTrue(App.until(() -> view.mMode == GameView.LOST, 5000));
		// It died before reaching y 200, where the creature is pinned.
		assertTrue(at().Y < 200);
		assertTrue(App.until(() -> played(R.raw.game_over), 1000));
		App.idle(ResourceManager.getLostAnimationDuration());
		App.swipe(game, 0, 0);
		assertTrue(game.isFinishing());
		// logged out, the score goes through the login screen
		assertEquals(IntroFlow.class.getName(), org.robolectric.Shadows.shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lockingMoreThanThreeQuartersWinsTheLevel() throws Exception
	{
		// With the creature kept near the bottom left corner, a cut at x 50 locks the much larger
		// right part.
		App.pin(game, 16, 300);
		goLeftTo(50);
		App.steer(game, 0, 100, 2);
		assertTrue(App.until(() -> view.mMode == GameView.WON, 5000));
		long score = view.mScore;
		assertTrue(App.until(() -> played(R.raw.level_complete), 1000));
		double share = (double) App.<Double>get(field, "LockedArea") / App.<Double>get(field, "TotalArea");
		assertTrue(share > 0.75);
		// Winning adds (share-0.75)²*90000. For a share of 0.8: 6400 + 225 = 6625.
		assertEquals((int) (share * share * 10000 + Math.pow(share - 0.75, 2) * 10000 * 9), score);
		assertEquals(2, (int) App.get(view, "mLevel"));
		App.idle(ResourceManager.getWonAnimationDuration());
		App.swipe(game, 0, 0);
		refresh();
		assertEquals(GameView.RUNNING, view.mMode);
		// The next level brings one more fly and all four lives, keeps the score and gives a fresh
		// field.
		assertEquals(2, flies().length);
		assertEquals(score, view.mScore);
		assertEquals(4, (int) App.get(view, "mLivesLeft"));
		assertTrue(field.isFree(field.getLocation(200, 160).Zone));
	}

	@Test
	public void pearlComesGoesAndPaysWhenLocked() throws Exception
	{
		// at the level the pearl starts from
		App.put(view, "mLevel", ResourceManager.getScoreArtefactMinLevel());
		view.setMode(GameView.WON);
		App.swipe(game, 0, 0);
		refresh();
		App.play(100);
		// Hidden at first, shown by zone -1.
		assertEquals(-1, (int) App.get(view, "mScoreArtefactZone"));
		App.idle(ResourceManager.getScoreArtefactHideTime());
		int zone = App.get(view, "mScoreArtefactZone");
		assertTrue(zone >= 0 && field.isFree(zone));
		assertTrue(App.until(() -> played(R.raw.pearl_appears), 1000));
		assertTrue(App.until(() -> App.vibrated() == 10, 1000));
		// It must go within its show time, with one second to spare.
		assertTrue(App.until(() -> {
			try { return (int) App.get(view, "mScoreArtefactZone") < 0; } catch (Exception e) { throw new RuntimeException(e); }
		}, ResourceManager.getScoreArtefactShowTime() + 1000));
		assertTrue(App.until(() -> played(R.raw.artefact_expired), 1000));
		App.idle(ResourceManager.getScoreArtefactHideTime());
		assertTrue((int) App.get(view, "mScoreArtefactZone") >= 0);
		// the pearl in the part that gets locked
		App.put(view, "mScoreArtefactX", 220);
		App.put(view, "mScoreArtefactY", 160);
		// The zone must match the point, or the pearl counts for the wrong part.
		App.put(view, "mScoreArtefactZone", field.getLocation(220, 160).Zone);
		// Both creatures are kept in the left part, so the right part with the pearl locks.
		App.pin(game, 40, 120, 40, 200);
		App.steer(game, 0, 100, 2);
		assertTrue(App.until(this::captured, 5000));
		double share = locked();
		// The pearl's points come on top of the capture's score.
		assertEquals(ResourceManager.getScoreArtefactPoints() + (int) (share * share * 10000), view.mScore);
		assertTrue(App.until(() -> played(R.raw.artefact_collected), 1000));
	}

	@Test
	public void recreatedActivityBringsTheGameBackPaused() throws Exception
	{
		// after a capture, so the field holds more than its first zones
		App.pin(game, 40, 160);
		App.steer(game, 0, 100, 2);
		assertTrue(App.until(this::captured, 5000));
		// The state is read after the pause, so it holds the mode the restored view should show.
		controller.pause().stop();
		String saved = flat(view.saveState());
		Thread loop = App.get(view, "gameThread");
		controller.recreate();
		GameView restored = App.view(controller.get());
		assertEquals(GameView.PAUSE, restored.mMode);
		assertEquals(saved, flat(restored.saveState()));
		// the old game's loop ends with its activity
		loop.join(2000);
		assertFalse(loop.isAlive());
	}

	/** A bundle's values, keys sorted, without the time since the last move. */
	static String flat(Bundle b)
	{
		StringBuilder s = new StringBuilder();
		for (String key : new TreeSet<String>(b.keySet()))
		{
			// The time since the last move differs between any two saves.
			if (key.equals("Elapsed"))
				continue;
			Object v = b.get(key);
			// Arrays are spelled out, since an int[] prints only its identity. Nested bundles get
			// their keys sorted too.
			s.append(key).append('=').append(v instanceof Bundle ? "{" + flat((Bundle) v) + "}"
					: v instanceof int[] ? java.util.Arrays.toString((int[]) v) : String.valueOf(v)).append('\n');
		}
		return s.toString();
	}
}
