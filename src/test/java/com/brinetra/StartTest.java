package com.brinetra;

import static org.junit.Assert.assertEquals;

import com.brinetra.divide.game.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher's splash leads to the menu. Run alone, it is the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void splashOpensTheMenu() throws Exception
	{
		App.newProcess();
		MenuActivity menu = App.start().get();
		String shown = App.shown(menu);
		System.out.println("The menu shows: " + shown);
		assertEquals("Start, Scores, Music on, Sound on, Vibra on", shown);
	}
}
