/*
 * Tracks the player on a bordered field, works out each step from speed and elapsed time, and
 * records the path the player cuts as a list of PointLocation vertices. A player is built either
 * from scratch, from a SharedPreferences snapshot or from a Bundle, and each saveState overload
 * writes the same fields back under matching keys, with the track spread over per-point keys or
 * parallel int arrays. During play GetPosition proposes the next location. addNewTrackPoint then
 * decides whether that location extends the track, slides the lone start point, or is reported
 * through the exception listener. prevLocation and prevPrevLocation mirror the tail of Track and
 * are kept in step by the private helpers. SelectAnimations sets the image, matrix and alpha that
 * Draw then uses, so it runs first in each frame.
 */
package com.brinetra.divide.core;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;

import com.brinetra.divide.game.BitmapManager;
import com.brinetra.divide.game.ResourceManager;
import com.brinetra.utils.OnExceptionHappenedListner;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

public class GoodGuy {

	/**
	 * Exceptions listener
	 */
	OnExceptionHappenedListner OnExceptionHappenedListner = null;
	
	/**
	 * Link to the field
	 */
	private Field mField;
	
	/**
	 * Player image and position 
	 */
	private Bitmap mImage;
	/**
	 * Both are filled by SelectAnimations from BitmapManager; Draw skips the sprite until a matrix
	 * has been set.
	 */
	private Matrix mMatrix;
	/**
	 * Its alpha carries the death fade computed in SelectAnimations.
	 */
	private Paint mPlayerPaint;
	
	/**
	 * Current direction of the player
	 */
	public int currentDirection;
	
	/**
	 * Previous direction of the player
	 */
	public int previousDirection;
	
	/**
	 * Last direction where a player was looking to
	 */
	public int lookingTo;
	
	/**
	 * Points of the player track
	 */
	public final LinkedList<PointLocation> Track = new LinkedList<PointLocation>();
	
	/**
	 * Zone the current track goes through
	 */
	public int TrackZone;
	
	/**
	 * Last and second-to-last entries of Track, kept so addTrackPoint can test whether three
	 * points lie on one line; each is null while the track is too short to have it.
	 */
	private PointLocation prevLocation;
	private PointLocation prevPrevLocation;
	
	/**
	 * Killed at
	 */
	private long diedAt = -1;
	
	/**
	 * Player speed definition
	 */
	private final int Offset; // - Offset between border and player movement.
	/**
	 * Distance covered per unit of Elapsed in GetPosition, e.g. speed 0.2 with Elapsed 50 moves 10
	 * units.
	 */
	private final double DefaultSpeed; // - Speed of the player
	
	/**
	 * Written by the constructors, SetPosition, EndReset and addTrackPoint; GetPosition reads
	 * these values but never writes them.
	 */
	private double positionX, positionY; // - Current X and Y coordinates of the player
	
	/**
	 * Creates a player on the given field
	 */
	public GoodGuy(double DefaultSpeed, Field Field)
	{
		// Using the border width keeps every clamped move in GetPosition inside the drawn border.
		Offset = ResourceManager.getFieldBorderWidth();
		this.DefaultSpeed = DefaultSpeed;
		initPlayer(Field);
		// StartReset(-1) followed by EndReset leaves diedAt negative and a fresh one-point track
		// at the start location.
		StartReset(-1);
		EndReset();
	}
	
	/**
	 * Reads what saveState(SharedPreferences.Editor) wrote; speed and position come back through
	 * floats, and a missing key falls back to its default, so with no point count the track stays
	 * empty.
	 */
	public GoodGuy(SharedPreferences map, Field Field){
		Offset = map.getInt("Player_Offset", 0);
		DefaultSpeed = map.getFloat("Player_DefaultSpeed", 0);
		positionX = map.getFloat("Player_positionX", 0);
		positionY = map.getFloat("Player_positionY", 0);
		currentDirection = map.getInt("Player_currentDirection", ResourceManager.DIRECTION_NONE);
		previousDirection = map.getInt("Player_previousDirection", ResourceManager.DIRECTION_NONE);
		lookingTo = map.getInt("Player_lookingTo", ResourceManager.DIRECTION_UP);
		TrackZone = map.getInt("Player_TrackZone", -1);
		
		// Each point is rebuilt from seven keys suffixed with its index, in the order they were
		// saved, so the track keeps its vertex order.
		int PointCount = map.getInt("Player_PointCount", 0);
		int Zones, Node11, Node12, Node21, Node22, X, Y;
		for (int i=0; i<PointCount; i++)
		{
			Zones = map.getInt("Player_Zones" + i, -1);
			Node11 = map.getInt("Player_Node11" + i, -1);
			Node12 = map.getInt("Player_Node12" + i, -1);
			Node21 = map.getInt("Player_Node21" + i, -1);
			Node22 = map.getInt("Player_Node22" + i, -1);
			X = map.getInt("Player_X" + i, 0);
			Y = map.getInt("Player_Y" + i, 0);
			Track.add(PointLocation.getPoint(X, Y, Zones, Node11, Node12, Node21, Node22));
		}
		
		// Runs after the track is loaded so the two tail references point at its last entries; no
		// EndReset follows, so the saved track and position survive.
		initPlayer(Field);
	}
	
	/**
	 * Expects every key that saveState(Bundle) writes; the seven track arrays are read in parallel
	 * by index up to Zones.length, so they must all have one length.
	 */
	public GoodGuy(Bundle map, Field Field)
	{
		Offset = map.getInt("Offset");
		DefaultSpeed = map.getDouble("DefaultSpeed");
		positionX = map.getDouble("positionX");
		positionY = map.getDouble("positionY");
		currentDirection = map.getInt("currentDirection");
		previousDirection = map.getInt("previousDirection");
		lookingTo = map.getInt("lookingTo");
		TrackZone = map.getInt("TrackZone");
		int[] Zones = map.getIntArray("Zones");
		int[] Node11 = map.getIntArray("Node11");
		int[] Node12 = map.getIntArray("Node12");
		int[] Node21 = map.getIntArray("Node21");
		int[] Node22 = map.getIntArray("Node22");
		int[] X = map.getIntArray("X");
		int[] Y = map.getIntArray("Y");
		for (int i=0; i<Zones.length; i++)
			Track.add(PointLocation.getPoint(X[i], Y[i], Zones[i], Node11[i], Node12[i], Node21[i], Node22[i]));
		
		initPlayer(Field);
	}
	
	public void setOnExceptionHappenedListner(OnExceptionHappenedListner listener)
	{
		OnExceptionHappenedListner = listener;
	}
	
	/**
	 * Packs nothing itself; callers build the parameter map from the offending point's fields
	 * before calling.
	 */
	public void logException(Throwable e, HashMap<String,String> params)
	{
		if (OnExceptionHappenedListner != null) 
			OnExceptionHappenedListner.OnExceptionHappened(e, params);
	}
		
	/**
	 * Track points become seven parallel arrays, one slot per point, read back index by index by
	 * the Bundle constructor.
	 */
	public void saveState(Bundle map)
	{
		map.putInt("Offset", Offset);
		map.putDouble("DefaultSpeed", DefaultSpeed);
		map.putDouble("positionX", positionX);
		map.putDouble("positionY", positionY);
		map.putInt("currentDirection", currentDirection);
		map.putInt("previousDirection", previousDirection);
		map.putInt("lookingTo", lookingTo);
		map.putInt("TrackZone", TrackZone);
		
		int[] Zones = new int[Track.size()], Node11 = new int[Track.size()], Node12 = new int[Track.size()], Node21 = new int[Track.size()], Node22 = new int[Track.size()], X = new int[Track.size()], Y = new int[Track.size()];
		for (int i=0; i<Track.size(); i++)
		{
			 Zones[i] = Track.get(i).Zone;
			 Node11[i] = Track.get(i).Node11;
			 Node12[i] = Track.get(i).Node12;
			 Node21[i] = Track.get(i).Node21;
			 Node22[i] = Track.get(i).Node22;
			 X[i] = Track.get(i).X;
			 Y[i] = Track.get(i).Y;
		}
		map.putIntArray("Zones", Zones);
		map.putIntArray("Node11", Node11);
		map.putIntArray("Node12", Node12);
		map.putIntArray("Node21", Node21);
		map.putIntArray("Node22", Node22);
		map.putIntArray("X", X);
		map.putIntArray("Y", Y);
	}
	
	/**
	 * Same fields as the Bundle version, with doubles narrowed to float and each point spread over
	 * seven keys such as Player_X0, Player_X1; Player_PointCount tells the loader how many indices
	 * to read, so keys at or above it are ignored.
	 */
	public void saveState(SharedPreferences.Editor map)
	{
		map.putInt("Player_Offset", Offset);
		map.putFloat("Player_DefaultSpeed", (float)DefaultSpeed);
		map.putFloat("Player_positionX", (float)positionX);
		map.putFloat("Player_positionY", (float)positionY);
		map.putInt("Player_currentDirection", currentDirection);
		map.putInt("Player_previousDirection", previousDirection);
		map.putInt("Player_lookingTo", lookingTo);
		map.putInt("Player_TrackZone", TrackZone);
		
		int PointCount = Track.size();
		map.putInt("Player_PointCount", PointCount);
		for (int i=0; i<PointCount; i++)
		{
			map.putInt("Player_Zones" + i, Track.get(i).Zone);
			map.putInt("Player_Node11" + i, Track.get(i).Node11);
			map.putInt("Player_Node12" + i, Track.get(i).Node12);
			map.putInt("Player_Node21" + i, Track.get(i).Node21);
			map.putInt("Player_Node22" + i, Track.get(i).Node22);
			map.putInt("Player_X" + i, Track.get(i).X);
			map.putInt("Player_Y" + i, Track.get(i).Y);
		}
	}
	
	/**
	 * Writes the same keys as the SharedPreferences version, with values boxed as Integer and
	 * Float.
	 */
	public void saveState(Hashtable<String, Object> map)
	{
		map.put("Player_Offset", Offset);
		map.put("Player_DefaultSpeed", (float)DefaultSpeed);
		map.put("Player_positionX", (float)positionX);
		map.put("Player_positionY", (float)positionY);
		map.put("Player_currentDirection", currentDirection);
		map.put("Player_previousDirection", previousDirection);
		map.put("Player_lookingTo", lookingTo);
		map.put("Player_TrackZone", TrackZone);
		
		int PointCount = Track.size();
		map.put("Player_PointCount", PointCount);
		for (int i=0; i<PointCount; i++)
		{
			map.put("Player_Zones" + i, Track.get(i).Zone);
			map.put("Player_Node11" + i, Track.get(i).Node11);
			map.put("Player_Node12" + i, Track.get(i).Node12);
			map.put("Player_Node21" + i, Track.get(i).Node21);
			map.put("Player_Node22" + i, Track.get(i).Node22);
			map.put("Player_X" + i, Track.get(i).X);
			map.put("Player_Y" + i, Track.get(i).Y);
		}
	}
	
	/**
	 * Rebuilds the tail references from whatever Track already holds, so it must run after a
	 * constructor has filled the track.
	 */
	private void initPlayer(Field Field)
	{
		mField = Field;
		if (Track.size() > 0)
			prevLocation = Track.getLast();
		if (Track.size() > 1)
			prevPrevLocation = Track.get(Track.size() - 2);
		mPlayerPaint = new Paint();
	}
	
	public boolean isAlive()
	{
		// A recorded death time or the NOTSET direction set by StartReset both count as not alive.
		return ((diedAt < 0) && (currentDirection != ResourceManager.DIRECTION_NOTSET));
	}
	
	/**
	 * First half of a reset: NOTSET freezes movement and animation state, and Time becomes diedAt
	 * so the death fade can be timed from it.
	 */
	public void StartReset(long Time)
	{
		currentDirection = ResourceManager.DIRECTION_NOTSET;
		diedAt = Time;
	}
	
	public void EndReset()
	{
		// With a track, the player returns to its first point, where the current cut began, before
		// the track is cleared.
		if (Track.size() == 0)
		{
			positionX = ResourceManager.getStartX();
			positionY = ResourceManager.getStartY();
		}else
		{
			positionX = Track.get(0).X;
			positionY = Track.get(0).Y;
		}
		currentDirection = ResourceManager.DIRECTION_NONE;
		previousDirection = ResourceManager.DIRECTION_NONE;
		lookingTo = ResourceManager.DIRECTION_DOWN;
		Track.clear();
		prevLocation = null;
		prevPrevLocation = null;
		// mField must already be set, so initPlayer has to run before EndReset in the constructor.
		addNewTrackPoint(mField.getLocation(positionX, positionY));
		// Cleared last; together with currentDirection NONE this makes isAlive true again.
		diedAt = -1;
	}
	
	/**
	 * Clear the track, keeping only its last point
	 */
	public void clearTrack(){
		// The track must not be empty, as LinkedList.getLast throws on an empty list; with the
		// tail references nulled, the kept point starts a new one-point track.
		PointLocation Point = Track.getLast();
		Track.clear();
		prevLocation = null;
		prevPrevLocation = null;
		addTrackPoint(Point, false);
	}
	
	/**
	 * Get player position at the time this method is called
	 * @param Elapsed - elapsed time from last call
	 * @param NextDirection - next direction on the Field
	 * @return location of the player at the new position
	 */
	public PointLocation GetPosition(long Elapsed, int NextDirection)
	{
		// Works on copies, so a move only takes effect once the caller commits a location through
		// SetPosition or the track methods.
		double x = positionX, y = positionY;
		boolean Stopped = false;
		if (currentDirection != ResourceManager.DIRECTION_NONE)
		{
			if (currentDirection == ResourceManager.DIRECTION_LEFT)
			{
				// Clamps into the inner box from Offset to Width-1-Offset; e.g. Offset 4,
				// positionX 10, speed 0.1 and Elapsed 100 give 0, clamped to 4, which stops the
				// player.
				x = Math.max(Offset, Math.min(mField.Width - 1 - Offset, positionX - DefaultSpeed * Elapsed));
				// The exact comparison holds because the clamp returns Offset itself; reaching an
				// edge sets Stopped and the direction to NONE.
				if (x == Offset)
				{
					currentDirection = ResourceManager.DIRECTION_NONE;
					Stopped = true;
				}
			}else if (currentDirection == ResourceManager.DIRECTION_RIGHT)
			{
				x = Math.max(Offset, Math.min(mField.Width - 1 - Offset, positionX + DefaultSpeed * Elapsed));
				if (x == mField.Width - 1 - Offset)
				{
					currentDirection = ResourceManager.DIRECTION_NONE;
					Stopped = true;
				}
			}else if (currentDirection == ResourceManager.DIRECTION_UP)
			{
				y = Math.max(Offset, Math.min(mField.Height - 1 - Offset, positionY - DefaultSpeed * Elapsed));
				if (y == Offset)
				{
					currentDirection = ResourceManager.DIRECTION_NONE;
					Stopped = true;
				}
			}else if (currentDirection == ResourceManager.DIRECTION_DOWN)
			{
				y = Math.max(Offset, Math.min(mField.Height - 1 - Offset, positionY + DefaultSpeed * Elapsed));
				if (y == mField.Height - 1 - Offset)
				{
					currentDirection = ResourceManager.DIRECTION_NONE;
					Stopped = true;
				}
			}
		}
		// A requested turn is applied only if the player did not just hit an edge;
		// previousDirection keeps the last moving direction and never takes NONE.
		if ((!Stopped) && (currentDirection != NextDirection))
		{
			if (currentDirection != ResourceManager.DIRECTION_NONE)
				previousDirection = currentDirection;
			currentDirection = NextDirection;
		}
		// The field turns the fractional coordinates into a location with zone and node data.
		return mField.getLocation(x, y);
	}
	
	public void SetPosition(PointLocation Location)
	{
		positionX = Location.X;
		positionY = Location.Y;
	}
	
	/**
	 * Add a new position to the player track
	 * @param newPoint - new location of a GoodGuy
	 * @return true if the point was added to a track through a free zone
	 */
	public boolean addNewTrackPoint(PointLocation newPoint)
	{
		// An empty track simply takes the point as its first vertex.
		if (Track.size() < 1)
			addTrackPoint(newPoint, true);
		else{
			PointLocation FirstTrackPoint = Track.getFirst();
			// A track that starts inside a zone may only have one point; it follows the player
			// while that zone is not free, and any other case is reported.
			if (FirstTrackPoint.IsInsideZone())
			{
				if (Track.size() == 1)
				{
					if (!mField.isFree(FirstTrackPoint.Zone))
						moveLastTrackPoint(newPoint);
					else{
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("Node11", ""+newPoint.Node11);
						params.put("Node12", ""+newPoint.Node12);
						params.put("Node21", ""+newPoint.Node21);
						params.put("Node22", ""+newPoint.Node22);
						params.put("Parameter", ""+newPoint.Parameter);
						params.put("X", ""+newPoint.X);
						params.put("Y", ""+newPoint.Y);
						params.put("Zone", ""+newPoint.Zone);
						logException(new Exception("Invalid Track - starts in a free zone"), params);
					}
				}else{
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("Node11", ""+newPoint.Node11);
					params.put("Node12", ""+newPoint.Node12);
					params.put("Node21", ""+newPoint.Node21);
					params.put("Node22", ""+newPoint.Node22);
					params.put("Parameter", ""+newPoint.Parameter);
					params.put("X", ""+newPoint.X);
					params.put("Y", ""+newPoint.Y);
					params.put("Zone", ""+newPoint.Zone);
					logException(new Exception("Invalid Track - multi-point track starting inside a zone"), params);
				}
			}else if (newPoint.IsInsideZone())
			{
				// A new point inside a locked zone only drags a lone start point along; inside a
				// free zone it extends the track with the collinear merge.
				if (!mField.isFree(newPoint.Zone))
				{
					if (Track.size() == 1)
						moveLastTrackPoint(newPoint);
					else{
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("Node11", ""+newPoint.Node11);
						params.put("Node12", ""+newPoint.Node12);
						params.put("Node21", ""+newPoint.Node21);
						params.put("Node22", ""+newPoint.Node22);
						params.put("Parameter", ""+newPoint.Parameter);
						params.put("X", ""+newPoint.X);
						params.put("Y", ""+newPoint.Y);
						params.put("Zone", ""+newPoint.Zone);
						logException(new Exception("Invalid Track - multi-point track going through a locked zone"), params);
					}
				}
				else addTrackPoint(newPoint, true);
			}else{
				// Matches moves that stay on one border line: node to node on the same line, node
				// to a segment leaving that node, a segment to one of its end nodes, or two points
				// between the same two nodes in either order.
				if ((prevLocation.IsNodePoint()) && (newPoint.IsNodePoint()) && (mField.BelongToSameBorderLine(prevLocation.getNode(), newPoint.getNode())) || // - Start and finish at the same line, but not the same point
					(prevLocation.IsNodePoint()) && (newPoint.IsOnTheBorder()) && ((prevLocation.getNode() == newPoint.getNextNode1()) || (prevLocation.getNode() == newPoint.getNextNode2())) || // - Start in a node and finish in a border, but this border is one of the lines starting from this node 
					(prevLocation.IsOnTheBorder()) && (newPoint.IsNodePoint()) && ((newPoint.getNode() == prevLocation.getNextNode1()) || (newPoint.getNode() == prevLocation.getNextNode2())) || // - Start in a border and finish in a node, but this border is one of the lines starting from this node 
					(prevLocation.IsOnTheBorder()) && (newPoint.IsOnTheBorder()) && 
					(((prevLocation.getNextNode1() == newPoint.getNextNode1()) && (prevLocation.getNextNode2() == newPoint.getNextNode2())) ||
					 ((prevLocation.getNextNode1() == newPoint.getNextNode2()) && (prevLocation.getNextNode2() == newPoint.getNextNode1()))) // - Start and finish between the same two nodes, but not exactly in the same point
				)	
				{
					// Only a one-point track may slide along the border; a longer track doing so
					// is reported.
					if (Track.size() == 1)
						moveLastTrackPoint(newPoint);
					else{
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("Node11", ""+newPoint.Node11);
						params.put("Node12", ""+newPoint.Node12);
						params.put("Node21", ""+newPoint.Node21);
						params.put("Node22", ""+newPoint.Node22);
						params.put("Parameter", ""+newPoint.Parameter);
						params.put("X", ""+newPoint.X);
						params.put("Y", ""+newPoint.Y);
						params.put("Zone", ""+newPoint.Zone);
						logException(new Exception("Invalid Track - multi-point treck going along a border"), params);
					}
				}else{
					// The zone being cut is taken from the second track point when there is one,
					// otherwise the field finds the zone between the first point and the new one;
					// a negative result leaves the previous TrackZone.
					int z;
					if (Track.size() > 1)
						z = Track.get(1).Zone;
					else z = mField.getZoneBetweenPoints(FirstTrackPoint, newPoint);
					if (z >= 0) TrackZone = z;
					// In a free zone the point is added even when TrackZone is negative, but true
					// is returned only when the zone is known.
					if (mField.isFree(TrackZone))
					{
						addTrackPoint(newPoint, true);
						if (TrackZone < 0)
						{
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("Node11", ""+newPoint.Node11);
							params.put("Node12", ""+newPoint.Node12);
							params.put("Node21", ""+newPoint.Node21);
							params.put("Node22", ""+newPoint.Node22);
							params.put("Parameter", ""+newPoint.Parameter);
							params.put("X", ""+newPoint.X);
							params.put("Y", ""+newPoint.Y);
							params.put("Zone", ""+newPoint.Zone);
							logException(new Exception("Invalid zone configuration - could not find the zone to split"), params);
							return false;
						}
						return true;
					}else{
						// In a locked zone a single start point slides to the new place and false
						// is returned; a longer track falls through to the report below.
						if (Track.size() == 1)
						{
							moveLastTrackPoint(newPoint);
							return false;
						}
					}
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("Node11", ""+newPoint.Node11);
					params.put("Node12", ""+newPoint.Node12);
					params.put("Node21", ""+newPoint.Node21);
					params.put("Node22", ""+newPoint.Node22);
					params.put("Parameter", ""+newPoint.Parameter);
					params.put("X", ""+newPoint.X);
					params.put("Y", ""+newPoint.Y);
					params.put("Zone", ""+newPoint.Zone);
					logException(new Exception("Invalid Track - multi-point track going through a locked zone"), params);
				}
			}
		}
		// Every path that reports a problem or only moves the start point ends here with false.
		return false;
	}
	
	/**
	 * Last track position will be equal to the current
	 * @param Location - new location of a GoodGuy
	 */
	private void moveLastTrackPoint(PointLocation Location)
	{
		// Removes the tail and shifts prevPrevLocation into prevLocation; the add below then
		// pushes that value back into prevPrevLocation, so both references again match the new
		// tail.
		Track.removeLast();
		prevLocation = prevPrevLocation;
		prevPrevLocation = null;
		addTrackPoint(Location, false);
	}
	
	/**
	 * Add player position to the track
	 * @param Location - new location of a GoodGuy
	 * @param CheckSameLine - replace the last point when it lies on one line with the new one and the point before
	 */
	private void addTrackPoint(PointLocation Location, boolean CheckSameLine)
	{
		// The cross product of prevPrev to prev and prevPrev to new is zero for collinear points,
		// e.g. (0,0),(0,5),(0,9) gives 0*9 == 9*0... both sides 0, so the middle point is replaced
		// rather than adding a vertex.
		if ((CheckSameLine) && (prevLocation != null) && (prevPrevLocation != null) && 
			((prevLocation.X - prevPrevLocation.X) * (Location.Y - prevPrevLocation.Y) == (Location.X - prevPrevLocation.X) * (prevLocation.Y - prevPrevLocation.Y)))
		{
			moveLastTrackPoint(Location);
			prevLocation = Location;
			// In both branches the player position snaps to the stored point.
			positionX = Location.X;
			positionY = Location.Y;
		}else{ 
			Log.d("Track", "Point added");
			Track.add(Location);
			prevPrevLocation = prevLocation;
			prevLocation = Location;
			positionX = Location.X;
			positionY = Location.Y;
		}
	}
	
	/**
	 * Select the player image and transparency for the given time
	 * @param time - Current time
	 */
	public void SelectAnimations(long time) {

		// lookingTo keeps the last moving direction so the sprite still faces it while standing
		// still or during a reset.
		if ((currentDirection != ResourceManager.DIRECTION_NONE) && (currentDirection != ResourceManager.DIRECTION_NOTSET))
			lookingTo = currentDirection;
		mImage = BitmapManager.getGoodGuyImage(currentDirection,lookingTo,time);
        mMatrix = BitmapManager.getGoodGuyPosition(currentDirection,lookingTo,time);
        
		if (!isAlive())
		{
			// Full opacity for the death-animation duration after diedAt, then a linear fade to
			// zero until the fading time; e.g. animation 500, fading 1500, 1000 after death gives
			// k 0.5 and alpha 127.
			if (time <= diedAt + ResourceManager.getDiedAnimationDuration())
				mPlayerPaint.setAlpha(255);
			else{
				if (time < diedAt + ResourceManager.getDiedFadingTime())
				{
					float k = (float)(time - diedAt - ResourceManager.getDiedAnimationDuration()) / (ResourceManager.getDiedFadingTime() - ResourceManager.getDiedAnimationDuration());
					mPlayerPaint.setAlpha((int)(255*(1 - k)));
				}
				else{
					mPlayerPaint.setAlpha(0);
				}
			}
		}
		else mPlayerPaint.setAlpha(255);
	}
	
	/**
	 * Draw the player on the field
	 * @param canvas - canvas to draw on
	 * @param Offset_Left - offset from the beginning - X
	 * @param Offset_Top - offset from the beginning - Y
	 */
	public void Draw(Canvas canvas, int Offset_Left, int Offset_Top) {

		// The track is drawn only while alive; the sprite is drawn whenever a matrix has been set.
		if (isAlive())
		{
			PointLocation Prev = null;
			// Each pair of consecutive points becomes a segment drawn with the track paint and
			// shifted into canvas coordinates.
			for (PointLocation Curr : Track){
				if (Prev != null)
					if (Prev.X == Curr.X)
					{
						if (Prev.Y > Curr.Y){
							canvas.drawLine(Offset_Left + Prev.X, Offset_Top + Prev.Y, Offset_Left + Curr.X, Offset_Top + Curr.Y,BitmapManager.getTrackPaint());
							canvas.drawLine(Offset_Left + Prev.X, Offset_Top + Prev.Y, Offset_Left + Curr.X, Offset_Top + Curr.Y,BitmapManager.getTrackPaint());
						}else{
							canvas.drawLine(Offset_Left + Prev.X, Offset_Top + Prev.Y, Offset_Left + Curr.X, Offset_Top + Curr.Y,BitmapManager.getTrackPaint());
							canvas.drawLine(Offset_Left + Prev.X, Offset_Top + Prev.Y, Offset_Left + Curr.X, Offset_Top + Curr.Y,BitmapManager.getTrackPaint());
						}
					}else{
						if (Prev.X > Curr.X){
							canvas.drawLine(Offset_Left + Prev.X, Offset_Top + Prev.Y, Offset_Left + Curr.X, Offset_Top + Curr.Y,BitmapManager.getTrackPaint());
							canvas.drawLine(Offset_Left + Prev.X, Offset_Top + Prev.Y, Offset_Left + Curr.X, Offset_Top + Curr.Y,BitmapManager.getTrackPaint());
						}else{
							canvas.drawLine(Offset_Left + Prev.X, Offset_Top + Prev.Y, Offset_Left + Curr.X, Offset_Top + Curr.Y,BitmapManager.getTrackPaint());
							canvas.drawLine(Offset_Left + Prev.X, Offset_Top + Prev.Y, Offset_Left + Curr.X, Offset_Top + Curr.Y,BitmapManager.getTrackPaint());
						}
					}
				Prev = Curr;
			}
		}
		if (mMatrix != null)
    	{
    		// postTranslate modifies the matrix from SelectAnimations in place, moving the sprite
    		// from its frame placement to the player position on the canvas.
    		mMatrix.postTranslate((float)positionX + Offset_Left, (float)positionY + Offset_Top);
            canvas.drawBitmap(mImage, mMatrix, mPlayerPaint);
    	}
	}
}
