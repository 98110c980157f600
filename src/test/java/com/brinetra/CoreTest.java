package com.brinetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.brinetra.divide.core.BadGuy;
import com.brinetra.divide.core.Field;
import com.brinetra.divide.core.GoodGuy;
import com.brinetra.divide.core.PointLocation;
import com.brinetra.divide.core.Tools;
import com.brinetra.divide.game.BitmapManager;
import com.brinetra.pearlhunt.Resources;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The rules play rests on, on the game's field of 300x330 with a border of 6: its free zone spans
 * 6..293 by 6..323 inside the locked frame.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest
{
	Field field;
	final ArrayList<String> problems = new ArrayList<String>();

	@Before
	public void init() throws Exception
	{
		App.newProcess();
		Resources.InitResources(RuntimeEnvironment.getApplication(), 320, 470, 160);
		field = new Field(1);
		// Records each reported message in order, so problems.get(0) is the first one.
		field.setOnExceptionHappenedListner((e, params) -> problems.add(e.getMessage()));
	}

	/** Splits the free zone by a track down at x; returns the new zone. */
	int splitAt(int x)
	{
		LinkedList<PointLocation> track = new LinkedList<PointLocation>();
		// From the top border (y 6) straight to the bottom one (y 323), cutting zone 0 in two.
		track.add(field.getLocation(x, 6));
		track.add(field.getLocation(x, 323));
		return field.splitZone(0, track);
	}

	@Test
	public void fieldLocatesPoints()
	{
		PointLocation inside = field.getLocation(150, 160);
		assertTrue(inside.IsInsideZone());
		assertEquals(0, inside.Zone);
		assertTrue(field.isFree(0));
		PointLocation border = field.getLocation(150, 6);
		assertTrue(border.IsOnTheBorder());
		assertTrue(field.BelongToSameBorderLine(border.getNextNode1(), border.getNextNode2()));
		PointLocation corner = field.getLocation(6, 6);
		assertTrue(corner.IsNodePoint());
		assertEquals(0, field.getPointX(corner.getNode()) - 6);
		PointLocation frame = field.getLocation(150, 2);
		assertTrue(frame.IsInsideZone());
		assertFalse(field.isFree(frame.Zone));
		assertTrue(field.isInZone(0, 150, 160));
		assertFalse(field.isInZone(0, 150, 6));
	}

	@Test
	public void splittingMakesTwoFreeZonesAndLockingCountsTheArea()
	{
		int right = splitAt(150);
		int left = field.getLocation(100, 160).Zone;
		assertNotEquals(left, right);
		assertEquals(right, field.getLocation(200, 160).Zone);
		assertTrue(field.isFree(left) && field.isFree(right));
		assertTrue(field.getLocation(150, 160).IsOnTheBorder());
		// the share is of the inside less a creature; the frame counts in neither
		double share = field.lockZone(right);
		// The right part is 143 by 317; the inside is 288 by 318 less a 16x16 creature: 45331 /
		// 91328, about 0.4964.
		assertEquals(143.0 * 317 / (288 * 318 - 16 * 16), share, 1e-9);
		assertFalse(field.isFree(right));
		// (150 + 293) / 2 = 221.5, kept as 221.
		assertEquals(221, field.getZoneCentreX(right));
		// locking it again changes nothing and is reported
		assertEquals(share, field.lockZone(right), 0);
		assertEquals("Zone is already locked", problems.get(0));
		// so is a lock outside every zone
		assertEquals(share, field.lockZone(-1), 0);
		assertEquals("No zone to lock", problems.get(1));
		// a locked zone can't be split
		LinkedList<PointLocation> track = new LinkedList<PointLocation>();
		track.add(field.getLocation(200, 6));
		track.add(field.getLocation(200, 323));
		// A refused split returns the zone it was given.
		assertEquals(right, field.splitZone(right, track));
	}

	@Test
	public void walkingAlongTheBorderPassesItsNodes()
	{
		int right = splitAt(150);
		LinkedList<PointLocation> passed = field.processTrackLine(field.getLocation(100, 6), field.getLocation(200, 6));
		assertEquals(1, passed.size());
		// Only the node at x 150, where the split meets the top border, lies between 100 and 200.
		assertTrue(passed.get(0).IsNodePoint());
		assertEquals(150, passed.get(0).X);
		// from inside a zone to its border nothing lies between
		assertTrue(field.processTrackLine(field.getLocation(100, 100), field.getLocation(100, 6)).isEmpty());
		// from a node where three parts meet, across the part beside them, it passes that part's far border
		splitAt(100);
		LinkedList<PointLocation> track = new LinkedList<PointLocation>();
		track.add(field.getLocation(150, 100));
		track.add(field.getLocation(293, 100));
		field.splitZone(right, track);
		passed = field.processTrackLine(field.getLocation(150, 100), field.getLocation(50, 100));
		assertEquals(1, passed.size());
		assertEquals(100, passed.get(0).X);
	}

	@Test
	public void segmentsIntersect()
	{
		// Arguments: first segment, the body's radius, then the second segment. These two cross at
		// (5, 5).
		assertTrue(Tools.checkIntersection(0, 0, 10, 10, 0, 0, 10, 10, 0));
		// Parallel and 5 apart with radius 0.
		assertFalse(Tools.checkIntersection(0, 0, 10, 0, 0, 0, 5, 10, 5));
		// touching at their ends is no crossing
		assertFalse(Tools.checkIntersection(0, 0, 10, 0, 0, 20, 0, 10, 0));
		// one running along the other is
		assertTrue(Tools.checkIntersection(0, 0, 10, 0, 0, 5, 0, 20, 0));
		// a body of radius 4 reaches a track 3 away
		assertFalse(Tools.checkIntersection(0, 0, 10, 0, 0, 5, 3, 5, 20));
		assertTrue(Tools.checkIntersection(0, 0, 10, 0, 4, 5, 3, 5, 20));
	}

	@Test
	public void trackRulesOfTheOctopus() throws Exception
	{
		GoodGuy player = new GoodGuy(0.1, field);
		player.setOnExceptionHappenedListner((e, params) -> problems.add(e.getMessage()));
		// A new octopus starts on the top border at x 150.
		assertEquals(150, player.Track.getFirst().X);
		// along the border the start slides
		assertFalse(player.addNewTrackPoint(field.getLocation(120, 6)));
		assertEquals(1, player.Track.size());
		assertEquals(120, player.Track.getLast().X);
		// into the free zone the track grows; a straight run keeps its two ends
		assertFalse(player.addNewTrackPoint(field.getLocation(120, 100)));
		assertFalse(player.addNewTrackPoint(field.getLocation(120, 200)));
		assertEquals(2, player.Track.size());
		// back on a border, the track closes and splits the zone it crossed
		assertTrue(player.addNewTrackPoint(field.getLocation(120, 323)));
		// The track crossed zone 0.
		assertEquals(0, player.TrackZone);
		// a move stops at the border
		player.SetPosition(field.getLocation(120, 320));
		player.currentDirection = 2;
		PointLocation end = player.GetPosition(1000, 2);
		assertEquals(323, end.Y);
		assertEquals(0, player.currentDirection);
		// dying sends it back to its track's start
		player.StartReset(5);
		assertFalse(player.isAlive());
		player.EndReset();
		assertTrue(player.isAlive());
		assertEquals(1, player.Track.size());
		assertEquals(120, player.Track.getFirst().X);
		assertEquals(6, player.Track.getFirst().Y);
		assertTrue(problems.isEmpty());
		// a track through a locked zone is refused
		field.lockZone(splitAt(200));
		player.addNewTrackPoint(field.getLocation(120, 100));
		player.addNewTrackPoint(field.getLocation(250, 100));
		assertEquals("Invalid Track - multi-point track going through a locked zone", problems.get(0));
	}

	/** A creature at (x, y) of zone 0 moving by (vx, vy) px/ms. */
	BadGuy creature(int x, int y, double vx, double vy)
	{
		Bundle b = new Bundle();
		b.putInt("Offset", 6);
		// The default speed is the length of the speed vector, so the restored speed matches it.
		b.putDouble("DefaultSpeed", Math.hypot(vx, vy));
		b.putDouble("SpeedUp", 1);
		b.putInt("positionX", x);
		b.putInt("positionY", y);
		b.putInt("positionZone", 0);
		b.putInt("positionNode11", -1);
		b.putInt("positionNode12", -1);
		b.putInt("positionNode21", -1);
		b.putInt("positionNode22", -1);
		b.putInt("Zone", 0);
		b.putDouble("speedX", vx);
		b.putDouble("speedY", vy);
		b.putIntArray("X", new int[0]);
		b.putIntArray("Y", new int[0]);
		BadGuy fly = new BadGuy(b, field);
		fly.setOnExceptionHappenedListner((e, params) -> problems.add(e.getMessage()));
		return fly;
	}

	double speed(BadGuy fly, String axis)
	{
		Bundle b = new Bundle();
		fly.saveState(b);
		return b.getDouble(axis);
	}

	@Test
	public void creaturesBounceOffBordersAndCorners()
	{
		// radius 8: a creature turns 8 before the wall at 293
		BadGuy fly = creature(100, 100, 0.1, 0.05);
		// From (100, 100) it reaches x 285 after 1850 ms at y 192.5, then moves 1150 ms back: x
		// 170, y 250.
		fly.UpdateState(3000);
		assertEquals(285, (int) fly.TrackX.get(1));
		assertEquals(-0.1, speed(fly, "speedX"), 1e-9);
		assertEquals(0.05, speed(fly, "speedY"), 1e-9);
		assertEquals(170, (int) fly.TrackX.getLast(), 1);
		assertEquals(250, (int) fly.TrackY.getLast(), 1);
		// into a corner it comes back the way it came
		fly = creature(265, 295, 0.1, 0.1);
		// From (265, 295) it reaches x 285 and y 315 (323 - 8) together at 200 ms, so both speeds
		// turn.
		fly.UpdateState(300);
		assertEquals(-0.1, speed(fly, "speedX"), 1e-9);
		assertEquals(-0.1, speed(fly, "speedY"), 1e-9);
		// one going almost straight down turns at the wall, not where its x first matches the turning point's
		fly = creature(100, 100, 0.001, 0.1);
		// 1600 ms takes y only to 260, short of 315, while x at 0.001 px/ms would need 185000 ms
		// to reach 285; it must not have turned.
		fly.UpdateState(1600);
		assertEquals(0.1, speed(fly, "speedY"), 1e-9);
		assertEquals(260, (int) fly.TrackY.getLast());
		assertTrue(problems.isEmpty());
		// one restored at its turning point still heading into the wall finds no border ahead
		creature(285, 100, 0.1, 0.05);
		assertEquals("Intersection not found", problems.get(0));
	}

	@Test
	public void creaturesFollowTheirPartOfASplitZone()
	{
		BadGuy left = creature(100, 100, 0.01, 0.01);
		BadGuy right = creature(200, 100, 0.01, 0.01);
		int newZone = splitAt(150);
		// The creature at x 200 lies right of the split, so it moves into the new zone.
		assertTrue(right.UpdateZone(newZone));
		assertEquals(newZone, right.Zone);
		assertFalse(left.UpdateZone(newZone));
		assertEquals(0, left.Zone);
		assertTrue(problems.isEmpty());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachPearlTakesItsHue()
	{
		int centre = BitmapManager.getScoreArtefactImage(0, 0).getPixel(12, 12);
		int turned = BitmapManager.getScoreArtefactImage(120, 0).getPixel(12, 12);
		assertNotEquals(Integer.toHexString(centre), Integer.toHexString(turned));
		// released, the images load again for the next frame
		BitmapManager.release();
		assertEquals(centre, BitmapManager.getScoreArtefactImage(0, 0).getPixel(12, 12));
	}
}
