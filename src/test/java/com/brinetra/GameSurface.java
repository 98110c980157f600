package com.brinetra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's surface: while drawing is on, a SurfaceView of this test attached to a window hands
 * out a canvas on a screen-sized bitmap, so the game's own loop runs frame after frame.
 */
@Implements(SurfaceView.class)
public class GameSurface extends ShadowSurfaceView
{
	public static volatile boolean drawing = false;
	public static Bitmap screen;
	/** Surfaces of an earlier test stay taken away. */
	private static volatile int test = 0;
	/**
	 * Fixed at construction. stop() raises test, so a surface made before it never draws again.
	 */
	private final int mine = test;

	/** Takes the surface away, and waits for the game loops to finish their frames. */
	public static void stop() throws InterruptedException
	{
		drawing = false;
		test++;
		Thread.sleep(200);
	}

	private final SurfaceHolder holder = new FakeSurfaceHolder()
	{
		@Override
		public Canvas lockCanvas(Rect dirty)
		{
			// Null, as a SurfaceHolder gives when no surface is ready: drawing is off, the surface
			// is from an earlier test, or the view is detached.
			if (!drawing || mine != test || !realView.isAttachedToWindow())
				return null;
			// Loops may ask at once. The lock makes them share one 320x470 bitmap, kept across
			// tests.
			synchronized (GameSurface.class)
			{
				if (screen == null)
					screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(screen);
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder()
	{
		return holder;
	}
}
