/*
 * Models one enemy that moves in straight lines inside a single zone of a Field and bounces off
 * that zone's border. A fly is built with a random heading and spawn point, or restored from a
 * Bundle or SharedPreferences, and each constructor ends in init. UpdateState moves the fly along
 * the current segment, which starts at startPosition. When it reaches the precomputed
 * collisionPosition, updateSpeed reflects the speed and updateCollision finds the next border hit.
 * SelectAnimations rebuilds the draw matrix, and Draw then adds screen offsets to it. Errors go to
 * an optional listener and are never thrown to callers.
 */
package com.brinetra.divide.core;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;

import com.brinetra.divide.game.BitmapManager;
import com.brinetra.divide.game.ResourceManager;
import com.brinetra.utils.OnExceptionHappenedListner;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Random;

public class BadGuy
{
	/**
	 * When this is null, logException drops every report, so failures inside this class go
	 * unnoticed.
	 */
	OnExceptionHappenedListner OnExceptionHappenedListner = null;

	/**
	 * These are parallel lists, where index i of both forms one point. UpdateState refills them
	 * with the path covered in its last call, starting from the position the fly had when the call
	 * began.
	 */
	public final LinkedList<Integer> TrackX = new LinkedList<Integer>();
	public final LinkedList<Integer> TrackY = new LinkedList<Integer>();

	public void setOnExceptionHappenedListner(OnExceptionHappenedListner value)
	{
		OnExceptionHappenedListner = value;
	}
	public void logException(Throwable error, HashMap<String, String> params)
	{
		if (OnExceptionHappenedListner != null)
			OnExceptionHappenedListner.OnExceptionHappened(error, params);
	}

	/**
	 * Holds the field border width. init keeps a newly spawned fly at least this far from the
	 * edges.
	 */
	private final int Offset;

	private final double DefaultSpeed;
	/**
	 * A random factor in [0.9, 1.1), from 0.9 + 2*r*0.1; for example, r = 0.5 gives 1.0. It scales
	 * DefaultSpeed and is passed to BitmapManager for the animation.
	 */
	public final double SpeedUp;

	/**
	 * Stores the current position, heading and last track but not startPosition or the collision
	 * data. The Bundle constructor rebuilds those through init, which starts a new segment at the
	 * saved position.
	 */
	public void saveState(android.os.Bundle state)
	{
		state.putInt("Offset", Offset);

		state.putDouble("DefaultSpeed", DefaultSpeed);
		state.putDouble("SpeedUp", SpeedUp);

		state.putInt("positionZone", position.Zone);
		state.putInt("positionNode11", position.Node11);
		state.putInt("positionNode12", position.Node12);
		state.putInt("positionNode21", position.Node21);
		state.putInt("positionNode22", position.Node22);
		state.putInt("positionX", position.X);
		state.putInt("positionY", position.Y);

		state.putInt("Zone", Zone);

		state.putDouble("speedX", speedX);
		state.putDouble("speedY", speedY);

		int[] X = new int[TrackX.size()];
		int[] Y = new int[TrackY.size()];
		// Both lists are read with TrackX's size as the bound, so they must have equal lengths.
		for (int i=0; i<TrackX.size(); i++)
		{
			X[i] = TrackX.get(i);
			Y[i] = TrackY.get(i);
		}
		state.putIntArray("X", X);
		state.putIntArray("Y", Y);
	}
	/**
	 * Keys carry the fly_no suffix so several flies can share one editor. Speeds are narrowed to
	 * float, so a restored fly may differ slightly. Track points are stored as a count plus keys
	 * of the form "Fly_X<n>/<i>".
	 */
	public void saveState(SharedPreferences.Editor state, int fly_no)
	{
		state.putInt("Fly_Offset"+fly_no, Offset);

		state.putFloat("Fly_DefaultSpeed"+fly_no, (float)DefaultSpeed);
		state.putFloat("Fly_SpeedUp"+fly_no, (float)SpeedUp);

		state.putInt("Fly_positionZone"+fly_no, position.Zone);
		state.putInt("Fly_positionNode11"+fly_no, position.Node11);
		state.putInt("Fly_positionNode12"+fly_no, position.Node12);
		state.putInt("Fly_positionNode21"+fly_no, position.Node21);
		state.putInt("Fly_positionNode22"+fly_no, position.Node22);
		state.putInt("Fly_positionX"+fly_no, position.X);
		state.putInt("Fly_positionY"+fly_no, position.Y);

		state.putInt("Fly_Zone"+fly_no, Zone);

		state.putFloat("Fly_speedX"+fly_no, (float)speedX);
		state.putFloat("Fly_speedY"+fly_no, (float)speedY);

		state.putInt("Fly_PointCount"+fly_no, TrackX.size());
		for (int i=0; i<TrackX.size(); i++)
		{
			state.putInt("Fly_X"+fly_no+"/"+i, TrackX.get(i));
			state.putInt("Fly_Y"+fly_no+"/"+i, TrackY.get(i));
		}
	}
	/**
	 * Unlike the other two savers, this one also writes startPosition and collisionPosition, using
	 * keys prefixed "Fly<n>_".
	 */
	public void saveState(Hashtable<String, Object> state, int fly_no)
	{
		state.put("Fly"+fly_no+"_Offset", Offset);

		state.put("Fly"+fly_no+"_DefaultSpeed", (float)DefaultSpeed);
		state.put("Fly"+fly_no+"_SpeedUp", (float)SpeedUp);

		state.put("Fly"+fly_no+"_positionZone", position.Zone);
		state.put("Fly"+fly_no+"_positionNode11", position.Node11);
		state.put("Fly"+fly_no+"_positionNode12", position.Node12);
		state.put("Fly"+fly_no+"_positionNode21", position.Node21);
		state.put("Fly"+fly_no+"_positionNode22", position.Node22);
		state.put("Fly"+fly_no+"_positionX", position.X);
		state.put("Fly"+fly_no+"_positionY", position.Y);

		state.put("Fly"+fly_no+"_startPositionZone", startPosition.Zone);
		state.put("Fly"+fly_no+"_startPositionNode11", startPosition.Node11);
		state.put("Fly"+fly_no+"_startPositionNode12", startPosition.Node12);
		state.put("Fly"+fly_no+"_startPositionNode21", startPosition.Node21);
		state.put("Fly"+fly_no+"_startPositionNode22", startPosition.Node22);
		state.put("Fly"+fly_no+"_startPositionX", startPosition.X);
		state.put("Fly"+fly_no+"_startPositionY", startPosition.Y);

		state.put("Fly"+fly_no+"_collisionPositionZone", collisionPosition.Zone);
		state.put("Fly"+fly_no+"_collisionPositionNode11", collisionPosition.Node11);
		state.put("Fly"+fly_no+"_collisionPositionNode12", collisionPosition.Node12);
		state.put("Fly"+fly_no+"_collisionPositionNode21", collisionPosition.Node21);
		state.put("Fly"+fly_no+"_collisionPositionNode22", collisionPosition.Node22);
		state.put("Fly"+fly_no+"_collisionPositionX", collisionPosition.X);
		state.put("Fly"+fly_no+"_collisionPositionY", collisionPosition.Y);


		state.put("Fly"+fly_no+"_Zone", Zone);

		state.put("Fly"+fly_no+"_speedX", (float)speedX);
		state.put("Fly"+fly_no+"_speedY", (float)speedY);

		state.put("Fly"+fly_no+"_PointCount", TrackX.size());
		for (int i=0; i<TrackX.size(); i++)
		{
			state.put("Fly"+fly_no+"_X"+i, TrackX.get(i));
			state.put("Fly"+fly_no+"_Y"+i, TrackY.get(i));
		}
	}

	/**
	 * This is the shared tail of every constructor. mField, Radius, position, Zone and the speed
	 * must all be set before updateCollision runs, because it reads every one of them.
	 */
	private void init(Field field, boolean need_get_position)
	{
		mField = field;

		Radius = ResourceManager.getBadGuySize(0)/2;

		if (need_get_position)
		{
			// With Width 480, Offset 10 and Radius 15, X ranges from 26 up to 26 + 427 = 453. That
			// keeps the centre at least Radius + 1 inside the border on both sides.
			float X = Offset + Radius + 1 +
					(mField.Width-Offset*2-Radius*2-3)*R.nextFloat();
			float Y = Offset + Radius + 1 +
					(mField.Height-Offset*2-Radius*2-3)*R.nextFloat();

			// getLocation turns pixel coordinates into a PointLocation, and the fly adopts the
			// zone it reports.
			position = mField.getLocation(X, Y);

			Zone = position.Zone;
		}

		// A copy is taken so that moving position later leaves the origin of the segment
		// unchanged.
		startPosition = position.copy();
		startTimeElapsed = 0;

		updateCollision();

		mFlyPaint = BitmapManager.getBadGuyPaint();
	}

	private static final double FLY_SPEED_UP = ResourceManager.getBadGuySpeedUp();

	/**
	 * Both this tolerance and the other bounds in the loop below are fractions of pi.
	 */
	private static final double FLEW_OUT_ANGLE_TOLERANCE = 0.16;
	public static final double RAND_SPEED = 0.1;

	public BadGuy(double defaultSpeed, Field field)
	{
		Offset = ResourceManager.getFieldBorderWidth();
		SpeedUp = 0.9 + 2*R.nextDouble()*RAND_SPEED;
		DefaultSpeed = FLY_SPEED_UP * SpeedUp * defaultSpeed;

		// Pick a start angle that keeps away from the axis-aligned directions
		double angle = R.nextDouble();
		// Accepted values lie in [0.16, 0.42] or [0.58, 0.84], which is roughly 29° to 76° or 104°
		// to 151°.
		while (angle < FLEW_OUT_ANGLE_TOLERANCE ||
				angle > 0.42 && angle < 0.58 ||
				angle > 0.84)
			angle = R.nextDouble();
		angle *= Math.PI;
		// Because the angle lies in (0, pi), sin is positive and the first speedX is always
		// negative. For example, 0.25*pi gives speedX = -0.707*DefaultSpeed and speedY =
		// +0.707*DefaultSpeed.
		speedX = -DefaultSpeed*Math.sin(angle);
		speedY = DefaultSpeed*Math.cos(angle);

		init(field, true);
	}
	/**
	 * The Bundle must come from saveState(Bundle); if the "X" key is missing, getIntArray returns
	 * null and X.length fails.
	 */
	public BadGuy(android.os.Bundle state, Field field)
	{
		Offset = state.getInt("Offset");

		DefaultSpeed = state.getDouble("DefaultSpeed");
		SpeedUp = state.getDouble("SpeedUp");

		position = PointLocation.getPoint(
				state.getInt("positionX"),
				state.getInt("positionY"),
				state.getInt("positionZone"),
				state.getInt("positionNode11"),
				state.getInt("positionNode12"),
				state.getInt("positionNode21"),
				state.getInt("positionNode22"));

		Zone = state.getInt("Zone");

		speedX = state.getDouble("speedX");
		speedY = state.getDouble("speedY");

		int[] X = state.getIntArray("X");
		int[] Y = state.getIntArray("Y");
		for (int i=0; i<X.length; i++)
		{
			TrackX.add(X[i]);
			TrackY.add(Y[i]);
		}

		init(field, false);
	}
	/**
	 * Missing keys read as 0, except Zone, which defaults to -1. Float values are widened back to
	 * double.
	 */
	public BadGuy(SharedPreferences state, int fly_no, Field field)
	{
		Offset = state.getInt("Fly_Offset"+fly_no, 0);

		DefaultSpeed = state.getFloat("Fly_DefaultSpeed"+fly_no, 0);
		SpeedUp = state.getFloat("Fly_SpeedUp"+fly_no, 0);

		position = PointLocation.getPoint(
				state.getInt("Fly_positionX"+fly_no, 0),
				state.getInt("Fly_positionY"+fly_no, 0),
				state.getInt("Fly_positionZone"+fly_no, 0),
				state.getInt("Fly_positionNode11"+fly_no, 0),
				state.getInt("Fly_positionNode12"+fly_no, 0),
				state.getInt("Fly_positionNode21"+fly_no, 0),
				state.getInt("Fly_positionNode22"+fly_no, 0));

		Zone = state.getInt("Fly_Zone"+fly_no, -1);

		speedX = state.getFloat("Fly_speedX"+fly_no, 0);
		speedY = state.getFloat("Fly_speedY"+fly_no, 0);

		int pointCount = state.getInt("Fly_PointCount"+fly_no, 0);
		for (int i=0; i<pointCount; i++)
		{
			TrackX.add(state.getInt("Fly_X"+fly_no+"/"+i, 0));
			TrackY.add(state.getInt("Fly_Y"+fly_no+"/"+i, 0));
		}

		init(field, false);
	}

	/**
	 * This is half the sprite size. It is passed to the border search so that the fly's edge, not
	 * its centre, meets the border.
	 */
	private int Radius;

	/**
	 * One generator is shared by every BadGuy.
	 */
	private static final Random R = new Random();

	public int Zone;
	/**
	 * Each tick computes position from startPosition plus speed times startTimeElapsed, so
	 * rounding does not build up across ticks.
	 */
	private PointLocation position, startPosition;
	private PointLocation collisionPosition;
	/**
	 * collisionTimeLeft holds the time remaining until the next border hit, and startTimeElapsed
	 * holds the time since the current segment began.
	 */
	private long collisionTimeLeft, startTimeElapsed;

	private double speedX, speedY;
	private Field mField;

	private Paint mFlyPaint;

	/**
	 * Asks the field where a fly of this Radius, moving from position with the current speed,
	 * first meets the border of Zone. The result's Parameter is the time until that hit. A hit
	 * outside the zone is logged but still used.
	 */
	public void updateCollision()
	{
		collisionPosition = mField.findTrackBorderIntersection(
				Zone, position, speedX, speedY, Radius);
		// No border ahead: UpdateState turns the fly again and retries.
		if (collisionPosition == null)
			return;

		if (!mField.isInZone(Zone, collisionPosition.X, collisionPosition.Y))
			logException(new Exception("Bad Guy escaped!"), new HashMap<String, String>());

		try
		{
			// The cast truncates, so a Parameter of 12.7 becomes 12.
			collisionTimeLeft = (long)collisionPosition.Parameter;
		}
		catch(Throwable e)
		{
			HashMap<String, String> params = new HashMap<String, String>();
			logException(e, params);
		}
	}
	/**
	 * The fly may bounce several times within one Elapsed. Each pass of the loop either moves part
	 * of the way along the segment or jumps to the collision point, spends that time and bounces.
	 */
	public void UpdateState(long Elapsed)
    {
    	TrackX.clear();
    	TrackY.clear();
    	TrackX.add(position.X);
    	TrackY.add(position.Y);
    	
    	while (Elapsed > 0)
    	{
    		boolean updateSpeed = false;
    		// The test is strict, so an Elapsed equal to collisionTimeLeft lands exactly on the
    		// collision point. For example, with collisionTimeLeft 10 and Elapsed 25, the fly
    		// bounces with 15 units left over. If the next collision time is 30, it then moves 15
    		// units along the new segment.
    		if (Elapsed < collisionTimeLeft)
    		{
    			startTimeElapsed += Elapsed;
    			collisionTimeLeft -= Elapsed;
    			Elapsed = 0;
    			
    			position.X = (int)Math.round(startPosition.X+speedX*startTimeElapsed);
    			position.Y = (int)Math.round(startPosition.Y+speedY*startTimeElapsed);
    			
	        	TrackX.add(position.X);
	        	TrackY.add(position.Y);
	        	
	    		// Reaching the collision point counts as arriving there, even if time is still left
	    		// before collisionTimeLeft reaches zero.
	    		if (position.X == collisionPosition.X && position.Y == collisionPosition.Y)
				{
					updateSpeed = true;
	    			startTimeElapsed = 0;
				}
    		}
    		else
    		{
    			// collisionTimeLeft is refreshed by updateCollision below, not here.
    			Elapsed -= collisionTimeLeft;
    			
	        	TrackX.add(collisionPosition.X);
	        	TrackY.add(collisionPosition.Y);
	        	
				updateSpeed = true;
    			startTimeElapsed = 0;
    		}
    		if (updateSpeed)
    		{
    			// position takes the values of collisionPosition, while the collision point object
    			// itself becomes the origin of the next segment.
    			position.copyFrom(collisionPosition);
    			startPosition = collisionPosition;
    			updateSpeed();
    			updateCollision();
    			// If no border lies ahead, the speed is turned a second time before the search is
    			// retried.
    			if (collisionPosition == null)
    			{
        			updateSpeed();
        			updateCollision();
    			}
    		}
    	}
    	
    	// This check only runs while the fly is strictly inside a zone; border and node positions
    	// skip it.
    	if (position.IsInsideZone() && position.Zone != Zone)
        {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Elapsed", ""+Elapsed);
			logException(new Exception("Fly flew out of her zone"), params);
        }
    }
    /**
     * Turns the speed at the current position. At a node or crossing, both corner edges decide the
     * turn; on a plain border, the speed is mirrored across that border line.
     */
    private void updateSpeed()
    {
    	if (position.IsNodePoint() || position.IsCrossing())
    	{
        	int X11 = mField.getPointX(position.Node11);
        	int Y11 = mField.getPointY(position.Node11);
        	int X12 = mField.getPointX(position.Node12);
        	int Y12 = mField.getPointY(position.Node12);
        	int X21 = mField.getPointX(position.Node21);
        	int Y21 = mField.getPointY(position.Node21);
        	int X22 = mField.getPointX(position.Node22);
        	int Y22 = mField.getPointY(position.Node22);
        	// The signs give the direction of each corner edge, from Node12 to Node11 and from
        	// Node21 to Node22. When both edges share their x sign, dX is 0 and only speedX flips.
        	// When they share their y sign, only speedY flips.
        	int DX1 = (int)Math.signum(X11-X12);
        	int DY1 = (int)Math.signum(Y11-Y12);
        	int DX2 = (int)Math.signum(X22-X21);
        	int DY2 = (int)Math.signum(Y22-Y21);
        	int dX = DX1-DX2;
        	int dY = DY1-DY2;

        	if (dX == 0)
        		speedX = -speedX;
        	else if (dY == 0)
        		speedY = -speedY;
        	else
        	{
        		// factor is the sign of the cross product of the two edge directions, which gives
        		// the corner's turning sense (1, -1 or 0).
        		int factor = DX1*DY2-DY1*DX2;
            	
        		int P1 = (int)(Math.signum(speedX) * dY);
        		int P2 = (int)(Math.signum(speedY) * dX);

        		double speed1 = dX*dY*speedY;
        		double speed2 = dX*dY*speedX;

        		// Rotate the speed by quarter turns until it points away from the corner
        		while ((factor == -1 || P1 == -1 && P2 == 1) && (factor == 1 || P1 == -1 || P2 == 1))
        		{
        			speedX = speed1;
                	speedY = speed2;
        			P1 = (int)(Math.signum(speedX) * dY);
            		P2 = (int)(Math.signum(speedY) * dX);
                	speed1 = -speedY;
            		speed2 = speedX;
        		}
        	}
    	}
    	else
    	{
        	// Orders the two border nodes the same way as the zone's node order. Node1 becomes the
        	// node that getPrevNode returns for the second node, so the direction (dX, dY) has a
        	// fixed orientation.
        	int Node1 = mField.getPrevNode(position.Zone, position.getNextNode2());
        	int Node2 = (Node1 == position.getNextNode1()) ? position.getNextNode2() : position.getNextNode1();
        	Node1 = (Node1 == position.getNextNode1()) ? position.getNextNode1() : position.getNextNode2();
        	
        	// (dX, dY) is the border direction, from Node2 towards Node1.
        	int dX = mField.getPointX(Node1)-mField.getPointX(Node2);
        	int dY = mField.getPointY(Node1)-mField.getPointY(Node2);
        	
        	double L = dX*dX+dY*dY;

        	// When this sign test holds, the speed is left unchanged and the case is only logged.
        	if (dX*speedY < 0 || dY*speedX > 0)
        	{
        		logException(new Exception("Bad guy coming to its zone"), new HashMap<String, String>());
        	}
        	else
        	{
	        	// Reflect the speed vector against the border line
	        	double tmpSpeedX = ((dX*dX-dY*dY)*speedX+dX*2*dY*speedY)/L;
	        	// This is v' = 2(v·d)d/|d|² - v, which keeps the speed's magnitude. For example,
	        	// with a horizontal border (dX = 4, dY = 0), L is 16 and the result is (speedX,
	        	// -speedY).
	        	double tmpSpeedY = (dX*2*dY*speedX+(dY*dY-dX*dX)*speedY)/L;
	        	speedX = tmpSpeedX;
	        	speedY = tmpSpeedY;
        	}
    	}
    }

    /**
     * Replaces current zone that contains the point to the zone you want the fly to get to
     * Also the function tracks the situation when the fly leaves her zone and changes this
     * situation to the other best possible decision
     * @param NewZone - new best zone that has been found that possibly contains the fly
     * @return true if the fly has arrived in this new zone
     */
    public boolean UpdateZone(int NewZone)
    {
    	boolean arrived = false;
    	
    	try
		{
    		// Replaces position with a fresh lookup of the fly's current pixel point before any
    		// test is made.
    		position = mField.getLocation(position.X, position.Y);
        	if (position.IsInsideZone())
			{
    			// If the fly is still in its current zone, nothing changes.
    			if (Zone == position.Zone)
    				return false;

    			if (NewZone != position.Zone)
		    		throw new Exception("Fly lost its zone");

    			arrived = true;
    	    	Zone = NewZone;
			}
			else if (position.IsOnTheBorder())
            {
                // A fly lying on any border of its current zone still counts as being in that
                // zone.
                if (mField.isBorderOfZone(Zone, position.getNextNode1(), position.getNextNode2()))
                	return false;
                
            	if (!mField.isBorderOfZone(NewZone, position.getNextNode1(), position.getNextNode2()))
			    	throw new Exception("Fly lost its zone");

    			arrived = true;
        		Zone = NewZone;
            }
            else if (position.IsNodePoint())
            {
            	if (mField.isNodeOfZone(Zone, position.getNode()))
            		return false;
            	
            	if (!mField.isNodeOfZone(NewZone, position.getNode()))
		    		throw new Exception("Fly lost its zone");

    			arrived = true;
    			Zone = NewZone;
            }
            else
            {
            	// Any location kind other than inside, on a border or on a node is treated as an
            	// error.
            	throw new Exception("Invalid fly position");
            }
		}
		catch (Exception e)
		{
			// Every throw above comes before Zone is assigned, so on failure Zone is unchanged,
			// position holds the new lookup, and the method returns false.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("NewZone", ""+NewZone);
			logException(e, params);
			arrived = false;
		}
    	
    	return arrived;
    }
    /**
     * This stays null until the first successful SelectAnimations, and Draw skips drawing until
     * then.
     */
    private Bitmap mImage;
	private final Matrix mMatrix = new Matrix();

    public void SelectAnimations(long time, int id)
    {
       	// Compute the sine and cosine of the angle
       	//  between the fly speed vector and y-axis

       	float sin = (float) (speedX / Math.hypot(speedX, speedY));
       	// sin and cos measure the heading from the negative y axis. For example, a speed of (0,
       	// -1) gives sin 0 and cos 1.
       	float cos = (float) (-speedY / Math.hypot(speedX, speedY));

       	try {
			mImage = BitmapManager.getBadGuyImage(id, SpeedUp, sin, cos, time);
       	} catch (Throwable e) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("i", ""+id);
			params.put("SpeedUp", ""+SpeedUp);
			params.put("time", ""+time);
			params.put("sin", ""+sin);
			params.put("cos", ""+cos);
			logException(e, params);
       	}
		BitmapManager.getBadGuyPosition(mMatrix, SpeedUp, time, sin, cos);

		// This translation uses field coordinates; Draw then adds the screen offsets.
		mMatrix.postTranslate(position.X, position.Y);
    }
    public void Draw(Canvas c, int Offset_Left, int Offset_Top)
	{
		// Move the fly to its new position by the matrix
		//   and draw the fly on the canvas
		if (mMatrix != null)
    	{
        	if (mImage != null)
        	{
        		// postTranslate changes mMatrix itself, so two Draw calls without a
        		// SelectAnimations between them apply the offsets twice.
        		mMatrix.postTranslate(Offset_Left, Offset_Top);
        		c.drawBitmap(mImage, mMatrix, mFlyPaint);
        	}
    	}
    }

    public void release() {}
}
