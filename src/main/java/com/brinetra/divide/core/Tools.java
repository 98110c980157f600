/*
 * Tests whether two line segments meet, optionally after shifting and stretching the second one by
 * a radius. It also packs the game's mode, counters and object states into one string-keyed table.
 * The PointLocation overloads unpack coordinates and forward to the double version, where all the
 * geometry happens.
 */
package com.brinetra.divide.core;

import java.util.Hashtable;

public class Tools {
	public static boolean checkIntersection(PointLocation Line1Start, PointLocation Line1End, PointLocation Line2Start, PointLocation Line2End)
	{
		// Radius 0 tests the segments exactly as given.
		return checkIntersection(Line1Start.X, Line1Start.Y, Line1End.X, Line1End.Y, 0, Line2Start.X, Line2Start.Y, Line2End.X, Line2End.Y);
	}
	
	public static boolean checkIntersection(Integer Line1StartX, Integer Line1StartY, Integer Line1EndX, Integer Line1EndY, int Radius, PointLocation Line2Start, PointLocation Line2End)
	{
		return checkIntersection(Line1StartX, Line1StartY, Line1EndX, Line1EndY, Radius, Line2Start.X, Line2Start.Y, Line2End.X, Line2End.Y);
	}
	
	public static boolean checkIntersection(double Line1StartX, double Line1StartY, double Line1EndX, double Line1EndY, int Radius, double Line2StartX, double Line2StartY, double Line2EndX, double Line2EndY)
	{
		// The second segment moves Radius toward Line1Start across its own direction and grows
		// Radius at each end. For (0, 10) to (20, 10), Line1Start (5, 0) and Radius 2, it becomes
		// (-2, 8) to (22, 8).
		if (Radius > 0) {
			if (Line2EndY == Line2StartY) {
				Line2EndY -= Radius * Math.signum(Line2EndY - Line1StartY);
				Line2StartY -= Radius * Math.signum(Line2StartY - Line1StartY);
				Line2EndX += Radius * Math.signum(Line2EndX - Line2StartX);
				Line2StartX += Radius * Math.signum(Line2StartX - Line2EndX);
			} else {
				Line2EndX -= Radius * Math.signum(Line2EndX - Line1StartX);
				Line2StartX -= Radius * Math.signum(Line2StartX - Line1StartX);
				Line2EndY += Radius * Math.signum(Line2EndY - Line2StartY);
				Line2StartY += Radius * Math.signum(Line2StartY - Line2EndY);
			}
		}
		// This is the cross product of the two directions. It is zero for parallel or collinear
		// segments and is the denominator below, so the else branch never divides by zero.
		if ((Line1StartY - Line1EndY) * (Line2EndX - Line2StartX) == (Line1StartX - Line1EndX) * (Line2EndY - Line2StartY))
		{
			//Lines are parallel or lie on the same line
			if ((Line1StartY - Line1EndY) * (Line1StartX - Line2StartX) == (Line1StartX - Line1EndX) * (Line1StartY - Line2StartY))
			{
				//Lines lie on the same line
				if (!((Line1EndX == Line2EndX) && (Line1EndY == Line2EndY)) && (
					//Start or end of second edge lies within first edge
					((Line1StartX <= Line2StartX) && (Line2StartX <= Line1EndX) && (Line1StartY <= Line2StartY) && (Line2StartY <= Line1EndY)) ||
					((Line1StartX >= Line2StartX) && (Line2StartX >= Line1EndX) && (Line1StartY >= Line2StartY) && (Line2StartY >= Line1EndY)) ||
					((Line1StartX <= Line2EndX) && (Line2EndX <= Line1EndX) && (Line1StartY <= Line2EndY) && (Line2EndY <= Line1EndY)) ||
					((Line1StartX >= Line2EndX) && (Line2EndX >= Line1EndX) && (Line1StartY >= Line2EndY) && (Line2EndY >= Line1EndY)) ||
					//Start or end of first edge lies within second edge
					((Line2StartX <= Line1StartX) && (Line1StartX <= Line2EndX) && (Line2StartY <= Line1StartY) && (Line1StartY <= Line2EndY)) ||
					((Line2StartX >= Line1StartX) && (Line1StartX >= Line2EndX) && (Line2StartY >= Line1StartY) && (Line1StartY >= Line2EndY)) ||
					((Line2StartX <= Line1EndX) && (Line1EndX <= Line2EndX) && (Line2StartY <= Line1EndY) && (Line1EndY <= Line2EndY)) ||
					((Line2StartX >= Line1EndX) && (Line1EndX >= Line2EndX) && (Line2StartY >= Line1EndY) && (Line1EndY >= Line2EndY))
					)
				) return true;
				// When both segments end at the same point, they count only if a start point also
				// falls in the other's range. Sharing just the end is excluded by the test above.
				if ((Line1EndX == Line2EndX) && (Line1EndY == Line2EndY) && (
					//Start of second edge lies within first edge
					((Line1StartX <= Line2StartX) && (Line2StartX <= Line1EndX) && (Line1StartY <= Line2StartY) && (Line2StartY <= Line1EndY)) ||
					((Line1StartX >= Line2StartX) && (Line2StartX >= Line1EndX) && (Line1StartY >= Line2StartY) && (Line2StartY >= Line1EndY)) ||
					//Start of first edge lies within second edge
					((Line2StartX <= Line1StartX) && (Line1StartX <= Line2EndX) && (Line2StartY <= Line1StartY) && (Line1StartY <= Line2EndY)) ||
					((Line2StartX >= Line1StartX) && (Line1StartX >= Line2EndX) && (Line2StartY >= Line1StartY) && (Line1StartY >= Line2EndY))
					)
				) return true;
			}
		} else {
			// Parameter1 is the fraction along the second segment from Line2Start, and Parameter2
			// the fraction along the first counted back from Line1End. For (0, 0)-(2, 0) against
			// (1, -1)-(1, 1), both come out as 2 / 4 = 0.5.
			double Parameter1 = ((Line1EndX - Line2StartX) * (Line1StartY - Line1EndY) + (Line1StartX - Line1EndX) * (Line2StartY - Line1EndY)) / ((Line1StartY - Line1EndY) * (Line2EndX - Line2StartX) - (Line1StartX - Line1EndX) * (Line2EndY - Line2StartY));
			double Parameter2 = ((Line1EndX - Line2StartX) * (Line2EndY - Line2StartY) + (Line2EndX - Line2StartX) * (Line2StartY - Line1EndY)) / ((Line1StartY - Line1EndY) * (Line2EndX - Line2StartX) - (Line1StartX - Line1EndX) * (Line2EndY - Line2StartY));
			// Meeting only where Line1End equals Line2End gives exactly Parameter1 1 and
			// Parameter2 0, which is not reported.
			if ((Parameter1 >= 0) && (Parameter1 <= 1) && (Parameter2 >= 0) && (Parameter2 <= 1) && !((Line1EndX == Line2EndX) && (Line1EndY == Line2EndY) && (Parameter1 == 1) && (Parameter2 == 0.0))) return true;
		}
		
		return false;
	}
	
	/**
	 * Return hashtable which consist values of field args
	 * @return state values keyed by name
	 */
 	public static Hashtable<String, Object> getState(
 			int Mode, 
			long mScore, int Level, int LivesLeft, double mLockedArea, 
			long LastMove,
			Field _field, 
			GoodGuy _player, 
			BadGuy[] _flies) 
	{
		Hashtable<String, Object> r = new Hashtable<String, Object>();
		r.put("mMode", Mode);
		// _player and _flies are read only when a field is given. Without one, the table holds
		// just the mode and the counters below.
		if (_field != null)
		{
			_field.saveState(r);
			_player.saveState(r);
			r.put("Flies", _flies.length);
			for (int i = 0; i < _flies.length; i++) 
				try{
					// Each fly writes its entries under index i; a throw from one is swallowed and
					// the loop moves on.
					_flies[i].saveState(r, i);
				}
				catch( Throwable t){
		
				}
		}
		r.put("mScore", mScore);
		r.put("mLevel", Level);
		r.put("mLivesLeft", LivesLeft);
		r.put("mLockedArea", (float)mLockedArea);
		// Milliseconds between LastMove and the wall clock at the time of the call.
		r.put("Elapsed", System.currentTimeMillis()-LastMove);
		return r;
	}
}
