/*
 * Robolectric checks of the launch path: one reaches the menu from a fresh process and prints its
 * buttons, the other backs out of the UploadActivity splash and expects no menu to follow.
 */
package com.brinetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.brinetra.divide.game.MenuActivity;
import com.brinetra.pearlhunt.UploadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's splash leads to the menu. Run alone, it is the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void splashOpensTheMenu() throws Exception
	{
		App.newProcess();
		MenuActivity menu = App.start().get();
		String shown = App.shown(menu);
		// The printed labels are the visible result when this test runs alone.
		System.out.println("The menu shows: " + shown);
		assertEquals("Start, Scores, Music on, Sound on, Vibra on", shown);
	}

	@Test
	public void leavingTheSplashOpensNoMenu() throws Exception
	{
		App.newProcess();
		UploadActivity splash = Robolectric.buildActivity(UploadActivity.class).setup().get();
		splash.onBackPressed();
		// Back comes before the splash's wait ends; after real and idle time have passed, the
		// splash must have started no activity.
		Thread.sleep(100);
		App.idle(3000);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
