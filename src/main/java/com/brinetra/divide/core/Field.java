/*
 * Models a rectangular field split into polygonal zones. Nodes are points with integer
 * coordinates, stored by ID in parallel lists, and each zone's border is an ordered ring of node
 * IDs with a free or locked flag. A new field starts as a free inner rectangle framed by four
 * locked strips. splitZone cuts a free zone along a track into two free zones, and lockZone locks
 * one and adds its area to a running locked total. Both set flags that make DrawZones and
 * DrawBorders rebuild their cached bitmaps. getLocation, the findTrackBorderIntersection overloads
 * and processTrackLine classify points and moves against the rings. NodeZones and ZoneNodes are
 * kept in step, and IDs double as list positions, so the state can be written to
 * SharedPreferences, a Hashtable or a Bundle.
 */
package com.brinetra.divide.core;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Bundle;

import com.brinetra.divide.game.BitmapManager;
import com.brinetra.divide.game.ResourceManager;
import com.brinetra.utils.OnExceptionHappenedListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Stack;

public class Field{
	
	/**
	 * Only the sloped-edge crossings in getLocation and isInZone use this tolerance; node and
	 * horizontal-edge tests compare coordinates exactly.
	 */
	private static final double ACCURACY = 0.0001;  // Exact equality of coordinates checking accuracy
	
	/**
	 * While this is null, logException drops every report.
	 */
	OnExceptionHappenedListner OnExceptionHappenedListner = null;
	public Field(int Level) {
		int Offset = ResourceManager.getFieldBorderWidth();
		Width = ResourceManager.getFieldWidth();
		Height = ResourceManager.getFieldHeight();		
		int fly_size = ResourceManager.getBadGuySize(0);
		// TotalArea is the inner rectangle's area less the square of getBadGuySize(0) once per
		// Level. For example width 400, height 600, border 10, size 20 and Level 3 give 380*580 -
		// 400*3 = 219200; lockZone divides the locked area by this.
		TotalArea = (Width - Offset * 2) * (Height - Offset * 2) - fly_size * fly_size * Level;
		LockedArea = 0;
		
		NodesX.clear();
		NodesY.clear();
		NodeZones.clear();
		ZonesStatus.clear();
		ZoneNodes.clear();
		
		// Creating working area
		int InternalTopLeftPoint = createNewNode(Offset, Offset);
		// With the top-left corner just created, the inner rectangle gets node IDs 0 to 3
		// clockwise in screen order (top-left, top-right, bottom-right, bottom-left). The inner
		// corners sit at Offset and at Width - 1 - Offset, so the frame is Offset pixels thick.
		int InternalTopRightPoint = createNewNode(Width - 1 - Offset, Offset);
		int InternalBottomRightPoint = createNewNode(Width - 1 - Offset, Height - 1 - Offset);
		int InternalBottomLeftPoint = createNewNode(Offset, Height - 1 - Offset);
		
		// Creating external field
		int ExternalTopLeftPoint = createNewNode(0, 0);
		// The outer corners get IDs 4 to 7 in the same clockwise order and belong only to the
		// locked frame zones.
		int ExternalTopRightPoint = createNewNode(Width - 1, 0);
		int ExternalBottomRightPoint = createNewNode(Width - 1, Height - 1);
		int ExternalBottomLeftPoint = createNewNode(0, Height - 1);
		
		// Zone 0 is the free playing area, its ring listing the inner corners in border order;
		// each addNodeToZone call records the link in both NodeZones and ZoneNodes.
		int FreeZone = createNewZone(true);
		addNodeToZone(InternalTopLeftPoint, FreeZone);
		addNodeToZone(InternalTopRightPoint, FreeZone);
		addNodeToZone(InternalBottomRightPoint, FreeZone);
		addNodeToZone(InternalBottomLeftPoint, FreeZone);
		
		// Zones 1 to 4 are locked strips between the inner and outer rectangles, each sharing one
		// inner edge with zone 0. Every inner corner therefore ends up in three zones and every
		// outer corner in two, and each strip's ring walks its outline without crossing.
		int TopZone = createNewZone(false);
		addNodeToZone(InternalTopLeftPoint, TopZone);
		addNodeToZone(InternalTopRightPoint, TopZone);
		addNodeToZone(ExternalTopRightPoint, TopZone);
		addNodeToZone(ExternalTopLeftPoint, TopZone);
		
		int BottomZone = createNewZone(false);
		addNodeToZone(InternalBottomLeftPoint, BottomZone);
		addNodeToZone(InternalBottomRightPoint, BottomZone);
		addNodeToZone(ExternalBottomRightPoint, BottomZone);
		addNodeToZone(ExternalBottomLeftPoint, BottomZone);
		
		int LeftZone = createNewZone(false);
		addNodeToZone(InternalTopLeftPoint, LeftZone);
		addNodeToZone(InternalBottomLeftPoint, LeftZone);
		addNodeToZone(ExternalBottomLeftPoint, LeftZone);
		addNodeToZone(ExternalTopLeftPoint, LeftZone);
		
		int RightZone = createNewZone(false);
		addNodeToZone(InternalTopRightPoint, RightZone);
		addNodeToZone(InternalBottomRightPoint, RightZone);
		addNodeToZone(ExternalBottomRightPoint, RightZone);
		addNodeToZone(ExternalTopRightPoint, RightZone);
				
	}
	
	/**
	 * Rebuilds a field from the per-ID keys written by saveState(SharedPreferences.Editor).
	 * Missing counts read as 0, so an empty preferences file gives a field with no nodes or zones.
	 * Missing scalar keys keep the field defaults of 0 size and -1 indexers. Entries are appended
	 * in ID order, so each node and zone lands back at its own position. The change flags start
	 * true, so the first draw rebuilds both bitmaps.
	 */
	public Field(SharedPreferences map) {
		this.Width = map.getInt("Width", this.Width);
		this.Height = map.getInt("Height", this.Height);
		this.ZoneIndexer = map.getInt("ZoneIndexer", this.ZoneIndexer);
		this.PointIndexer = map.getInt("PointIndexer", this.PointIndexer);
		int NodeCount =  map.getInt("NodeCount", 0);
		for(int node = 0; node < NodeCount; node++){
			NodesX.add(map.getInt("NodesX" + node, 0));
			NodesY.add(map.getInt("NodesY" + node, 0));
			int NodeZoneCount  = map.getInt("NodeZoneCount" + node, 0);
			NodeZones.add(node, new ArrayList<Integer>());
			for(int i = 0; i < NodeZoneCount; i++){
				NodeZones.get(node).add(map.getInt("NodeZones" + node + "/" + i, 0));
			}
		}
		int ZoneCount = map.getInt("ZoneCount", 0);
		for(int zone = 0; zone < ZoneCount; zone++){
			ZonesStatus.add(map.getBoolean("ZonesStatus" + zone, false));
			int ZoneNodeCount  = map.getInt("ZoneNodeCount" + zone, 0);
			ZoneNodes.add(zone, new ArrayList<Integer>());
			for(int i = 0; i < ZoneNodeCount; i++){
				ZoneNodes.get(zone).add(map.getInt("ZoneNodes" + zone + "/" + i, 0));
			}
		}
		// Areas come back at float precision, matching how saveState wrote them.
		this.TotalArea = map.getFloat("TotalArea", 0);
		this.LockedArea = map.getFloat("LockedArea", 0);
	}

	/**
	 * Reads the layout written by saveState(Bundle). Every key is expected to be present, since
	 * the list reads are passed straight to addAll and add.
	 */
	public Field(Bundle map) {
		this.Width = map.getInt("Width");
		this.Height = map.getInt("Height");
		this.ZoneIndexer = map.getInt("ZoneIndexer");
		this.PointIndexer = map.getInt("PointIndexer");
		NodesX.addAll(map.getIntegerArrayList("NodesX"));
		NodesY.addAll(map.getIntegerArrayList("NodesY"));
		// Nodes are read for IDs 0 to PointIndexer inclusive. This matches the saved count because
		// createNewNode raises PointIndexer once per node, so it is the node count minus one; the
		// zone loops below rely on the same rule for ZoneIndexer.
		for(int node = 0; node <= PointIndexer; node++){
			NodeZones.add(node, map.getIntegerArrayList("NodeZones" + node));
		}
		for(int zone = 0; zone <= ZoneIndexer; zone++){
			ZonesStatus.add(map.getBoolean("ZonesStatus" + zone));
		}
		for(int zone = 0; zone <= ZoneIndexer; zone++){
			ZoneNodes.add(map.getIntegerArrayList("ZoneNodes" + zone));
		}
		this.TotalArea = map.getDouble("TotalArea");
		this.LockedArea = map.getDouble("LockedArea");
	}

	public void setOnExceptionHappenedListner(OnExceptionHappenedListner listener)
	{
		this.OnExceptionHappenedListner = listener;
	}

	/**
	 * Forwards a failure and its context strings to the registered listener. The geometry methods
	 * call this instead of throwing, then go on and return a fallback value.
	 */
	public void logException(Throwable e, HashMap<String, String> params)
	{
		if(OnExceptionHappenedListner != null){
			OnExceptionHappenedListner.OnExceptionHappened(e, params);
		}
	}
	
	/**
	 * Centres are recorded only by lockZone, so only zones that have been locked have one.
	 */
	public int getZoneCentreX(int Zone) 
	{
		return ZoneCentreX.get(Zone);
	}

	public int getZoneCentreY(int Zone) 
	{
		return ZoneCentreY.get(Zone);
	}

	/**
	 * Writes every node and zone under keys ending in its ID, and list entries under ID/position;
	 * for example, the third zone of node 5 goes to NodeZones5/2. Counts are stored first so the
	 * SharedPreferences constructor knows how many keys to read. Nothing is committed here; the
	 * caller owns the editor.
	 */
	public void saveState(SharedPreferences.Editor map) {
		map.putInt("Width", Width);
		map.putInt("Height", Height);
		map.putInt("ZoneIndexer", ZoneIndexer);
		map.putInt("PointIndexer", PointIndexer);
		map.putInt("NodeCount", NodesX.size());
		for(int node = 0; node < NodesX.size(); node++){
			map.putInt("NodesX" + node, NodesX.get(node));
			map.putInt("NodesY" + node, NodesY.get(node));
			map.putInt("NodeZoneCount" + node, NodeZones.get(node).size());
			for(int i = 0; i < NodeZones.get(node).size(); i++){
				map.putInt("NodeZones" + node + "/" + i, NodeZones.get(node).get(i));
			}
		}
		map.putInt("ZoneCount", ZonesStatus.size());
		for(int zone = 0; zone < ZonesStatus.size(); zone++){
			map.putBoolean("ZonesStatus" + zone, ZonesStatus.get(zone));
			map.putInt("ZoneNodeCount" + zone, ZoneNodes.get(zone).size());
			for(int i = 0; i < ZoneNodes.get(zone).size(); i++){
				map.putInt("ZoneNodes" + zone + "/" + i, ZoneNodes.get(zone).get(i));
			}
		}
		// Preferences have no double type, so the areas are narrowed to float.
		map.putFloat("TotalArea", (float)TotalArea);
		map.putFloat("LockedArea", (float)LockedArea);
	}

	/**
	 * Puts the same keys and values as the SharedPreferences version into the table, boxing the
	 * ints and booleans and storing the areas as Float.
	 */
	public void saveState(Hashtable<String, Object> table) {
		table.put("Width", Width);
		table.put("Height", Height);
		table.put("ZoneIndexer", ZoneIndexer);
		table.put("PointIndexer", PointIndexer);
		table.put("NodeCount", NodesX.size());
		for(int node = 0; node < NodesX.size(); node++){
			table.put("NodesX" + node, NodesX.get(node));
			table.put("NodesY" + node, NodesY.get(node));
			table.put("NodeZoneCount" + node, NodeZones.get(node).size());
			for(int i = 0; i < NodeZones.get(node).size(); i++){
				table.put("NodeZones" + node + "/" + i, NodeZones.get(node).get(i));
			}
		}
		table.put("ZoneCount", ZonesStatus.size());
		for(int zone = 0; zone < ZonesStatus.size(); zone++){
			table.put("ZonesStatus" + zone, ZonesStatus.get(zone));
			table.put("ZoneNodeCount" + zone, ZoneNodes.get(zone).size());
			for(int i = 0; i < ZoneNodes.get(zone).size(); i++){
				table.put("ZoneNodes" + zone + "/" + i, ZoneNodes.get(zone).get(i));
			}
		}
		table.put("TotalArea", (float)TotalArea);
		table.put("LockedArea", (float)LockedArea);
	}

	/**
	 * Stores each whole list under one key, copying it into a new ArrayList so later changes to
	 * this field do not alter the saved bundle. Field(Bundle) reads these back by ID.
	 */
	public void saveState(Bundle map) {
		map.putInt("Width", Width);		
		map.putInt("Height", Height);
		map.putInt("ZoneIndexer", ZoneIndexer);
		map.putInt("PointIndexer", PointIndexer);
		map.putIntegerArrayList("NodesX", new ArrayList<Integer>(NodesX));
		map.putIntegerArrayList("NodesY", new ArrayList<Integer>(NodesY));
		for(int node = 0; node < NodeZones.size(); node++){
			map.putIntegerArrayList("NodeZones" + node, new ArrayList<Integer>(NodeZones.get(node)));
		}
		for(int zone = 0; zone < ZonesStatus.size(); zone++){
			map.putBoolean("ZonesStatus" + zone, ZonesStatus.get(zone));
		}
		for(int zone = 0; zone < ZoneNodes.size(); zone++){
			map.putIntegerArrayList("ZoneNodes" + zone, new ArrayList<Integer>(ZoneNodes.get(zone)));
		}
		map.putDouble("TotalArea", TotalArea);
		map.putDouble("LockedArea", LockedArea);
	}
	
	/**
	 * Empties every list and recycles the two cached bitmaps, setting them to null. After this the
	 * field holds no nodes or zones.
	 */
	public void release() {
		if(NodesX != null){
			NodesX.clear();
		}
		if(NodesY != null){
			NodesY.clear();
		}
		if(NodeZones != null){
			for(ArrayList<Integer> nz : NodeZones){
				if(nz != null)nz.clear();
			}
			NodeZones.clear();
		}
		if(ZonesStatus != null){
			ZonesStatus.clear();
		}
		if(ZoneNodes != null){
			for(ArrayList<Integer> zn : ZoneNodes){
				if(zn != null)zn.clear();
			}
			ZoneNodes.clear();
		}
		if(newTrackPoints != null){
			newTrackPoints.clear();
		}
		if(TrackSplit != null){
			TrackSplit.clear();
		}
		if (mBitmapZones != null){
			mBitmapZones.recycle();
			mBitmapZones = null;
		}
		if (mBitmapBorders != null){
			mBitmapBorders.recycle();
			mBitmapBorders = null;
		}
	}
	
	/**
	 * Cached renderings of the field, created at Width by Height on first use in DrawZones and
	 * DrawBorders; each canvas draws into the bitmap beside it.
	 */
	public Bitmap mBitmapBorders;
	public Canvas mCanvasBorders; 
	public Bitmap mBitmapZones;
	public Canvas mCanvasZones; 

	/**
	 * Full field size in pixels, locked frame included.
	 */
	public int Width = 0; 
	public int Height = 0; 

	/**
	 * ID of the most recently created zone and node, -1 when none. Each ID is also that item's
	 * position in the lists below, so these equal the list sizes minus one.
	 */
	private int ZoneIndexer = -1;
	private int PointIndexer = -1;
	
	/**
	 * Node coordinates indexed by node ID. Nodes are only ever appended, never removed, so IDs
	 * stay stable even after a node leaves every zone.
	 */
	private final ArrayList<Integer> NodesX = new ArrayList<Integer>(); 
	private final ArrayList<Integer> NodesY = new ArrayList<Integer>(); 
	/**
	 * For each node ID, the IDs of the zones whose ring contains it; updated together with
	 * ZoneNodes whenever a node joins or leaves a ring.
	 */
	private final ArrayList<ArrayList<Integer>> NodeZones = new ArrayList<ArrayList<Integer>>(); 
	/**
	 * true for a free zone, false for a locked one, indexed by zone ID.
	 */
	private final ArrayList<Boolean> ZonesStatus = new ArrayList<Boolean>();
	/**
	 * For each zone ID, its border as an ordered ring of node IDs, with the last node joined back
	 * to the first. getLocation and both draw methods skip a zone whose ring is empty.
	 */
	private final ArrayList<ArrayList<Integer>> ZoneNodes = new ArrayList<ArrayList<Integer>>(); 
	/**
	 * Centroids of locked zones, filled in by lockZone and keyed by zone ID.
	 */
	private final Hashtable<Integer,Integer> ZoneCentreX = new Hashtable<Integer,Integer>(); 
	private final Hashtable<Integer,Integer> ZoneCentreY = new Hashtable<Integer,Integer>(); 
	/**
	 * Scratch stack used only inside splitZone, so that the new track nodes enter the old zone in
	 * the reverse of the order they entered the new zone.
	 */
	private final Stack<Integer> newTrackPoints = new Stack<Integer>(); 
	/**
	 * Reused result list of processTrackLine. It is cleared at the start of each call, so callers
	 * must copy it to keep it past the next call.
	 */
	private final LinkedList<PointLocation> TrackSplit = new LinkedList<PointLocation>();
	/**
	 * Set when the layout changes so the matching draw method rebuilds its bitmap; both start true
	 * so the first draw builds the caches.
	 */
	private boolean hasChangedZones = true;
	private boolean hasChangedBorders = true;  

	/**
	 * Area available to lock, fixed at construction; LockedArea sums the absolute areas of the
	 * zones locked so far.
	 */
	private final double TotalArea;
	private double LockedArea;
	
	/**
	 * Appends an empty ring and the given status at the next zone ID and returns that ID.
	 */
	private int createNewZone(Boolean IsFree)
	{
		ZoneIndexer++;
		ZonesStatus.add(ZoneIndexer, IsFree);
		ZoneNodes.add(ZoneIndexer, new ArrayList<Integer>());
		return ZoneIndexer;
	}

	/**
	 * Calls Round on the point, then stores its coordinates at the next node ID. The new node
	 * belongs to no zone until addNodeToZone is called.
	 */
	private int createNewNode(PointLocation Point)
	{
		Point.Round();
		PointIndexer++;
		NodesX.add(PointIndexer, Point.X);
		NodesY.add(PointIndexer, Point.Y);
		NodeZones.add(PointIndexer, new ArrayList<Integer>());
		return PointIndexer;
	}

	private int createNewNode(int X, int Y)
	{
		PointIndexer++;
		NodesX.add(PointIndexer, X);
		NodesY.add(PointIndexer, Y);
		NodeZones.add(PointIndexer, new ArrayList<Integer>());
		return PointIndexer;
	}

	/**
	 * Links a node and a zone on both sides, appending the node to the end of the zone's ring, so
	 * callers must add ring nodes in border order.
	 */
	private void addNodeToZone(int Point, int Zone)
	{
		NodeZones.get(Point).add(Zone);
		ZoneNodes.get(Zone).add(Point);
		
	}

	/**
	 * Like the two-argument form, but inserts the node at Index in the ring and shifts later nodes
	 * along; the node's own zone list is still appended.
	 */
	private void addNodeToZone(int Point, int Zone, int Index)
	{
		NodeZones.get(Point).add(Zone);
		ZoneNodes.get(Zone).add(Index, Point);
		
	}

	/**
	 * Classifies a position after rounding it to whole pixels: on a node, on a border edge, inside
	 * a zone, or outside every zone.
	 */
	public PointLocation getLocation(double X, double Y) {
		return getLocation(X, Y, true);
	}
	
	/**
	 * Tests the point against each zone in ID order by counting border crossings on the horizontal
	 * line through it, and returns as soon as a zone decides. A node or edge hit returns at once,
	 * before later zones are checked. When Round is false the point is tested exactly as given.
	 */
	private PointLocation getLocation(double X, double Y, final boolean Round)
	{
		if (Round)
		{
			X = Math.round(X);
			Y = Math.round(Y);
		}
		// for all zones
		for (int i = 0; i <= ZoneIndexer; i++)
		{
			// Get zone border points
			ArrayList<Integer> BorderPoints = ZoneNodes.get(i);
			// A zone with no nodes has no area to test.
			if (BorderPoints.size() == 0)
			{
				continue;
			}
			// Create flags for if there is point to the right or to the left from test point on the line)
			boolean OddBorderIntersectionsToTheLeft = false;
			// Each flag flips at every border crossing found to the left or right of the point on
			// its horizontal line, so after the whole ring it is true when that side's count is
			// odd. Both odd means inside this zone, only one odd ends the search with an unknown
			// point, and both even moves on to the next zone.
			boolean OddBorderIntersectionsToTheRight = false;
			// Get current border point
			int StartPoint = BorderPoints.get(BorderPoints.size() - 1);
			// Loop through the border points
			for (int EndPoint : BorderPoints)
			{
				// Get border line coordinates and test point coordinates
				double StartY = NodesY.get(StartPoint);
				double EndY = NodesY.get(EndPoint);
				double StartX = NodesX.get(StartPoint);
				// For an edge that strictly spans Y, Intersection below is the X where the edge
				// meets the point's horizontal line: StartX + (EndX - StartX) * (Y - StartY) /
				// (EndY - StartY), rearranged. For example edge (0,0)-(10,10) at Y = 4 gives (0 -
				// 0 + 10*4) / 10 = 4, so a point at X = 4 is on the border and one at X = 7 counts
				// a crossing to its left.
				double EndX = NodesX.get(EndPoint);
				// if test Y is between border line points
				if (StartY < Y && Y < EndY) 
				{
					// find intersection point coordinates
					double Intersection = (StartX * EndY - EndX * StartY + (EndX - StartX) * Y) / (EndY - StartY);
					// if point lays on border line
					if (Math.abs(Intersection - X) < ACCURACY)
					{
						// return point on the border 
						return PointLocation.getBorderPoint(X, Y, StartPoint, EndPoint);
					}
					// if point lays to the left of the intersection point
					else if (Intersection < X)
					{
						// reflect point to left
						if (OddBorderIntersectionsToTheLeft)
						{
							OddBorderIntersectionsToTheLeft = false;
						}
						else
						{
							OddBorderIntersectionsToTheLeft = true;
						}
					}
					// if point lays to the right of the intersection point
					else if (Intersection > X)
					{
						// reflect point to right
						if (OddBorderIntersectionsToTheRight)
						{
							OddBorderIntersectionsToTheRight = false;
						}
						else
						{
							OddBorderIntersectionsToTheRight = true;
						}
					}
					// ignore point over line
				}
				// if test Y is between border line points
				else if (StartY > Y && Y > EndY) 
				{
					// find intersection point coordinates
					double Intersection = (StartX * EndY - EndX * StartY + Y * (EndX - StartX)) / (EndY - StartY);
					// Same test for an edge running toward smaller Y. The formula gives the same
					// value with the ends swapped, so only the span check differs.
					if (Math.abs(Intersection - X) < ACCURACY)
					{
						// return point on the border 
						return PointLocation.getBorderPoint(X, Y, StartPoint, EndPoint);
					}
					// if point lays to the left of the intersection point
					else if (Intersection < X)
					{
						// reflect point to left
						if (OddBorderIntersectionsToTheLeft)
						{
							OddBorderIntersectionsToTheLeft = false;
						}
						else
						{
							OddBorderIntersectionsToTheLeft = true;
						}
					}
					// if point lays to the right of the intersection point
					else if (Intersection > X)
					{
						// reflect point to right
						if (OddBorderIntersectionsToTheRight)
						{
							OddBorderIntersectionsToTheRight = false;
						}
						else
						{
							OddBorderIntersectionsToTheRight = true;
						}
					}
					// ignore point over line
				}
				else
				{
					// if point on begin node
					if (StartX == X && StartY == Y)
					{
						// Here the edge does not strictly span Y; an exact hit on either end
						// returns that node.
						return PointLocation.getNodePoint(X, Y, StartPoint);
					}
					// if point on end node
					else if (EndX == X && EndY == Y)
					{
						return PointLocation.getNodePoint(X, Y, EndPoint);
					}
					else if (StartY == EndY && StartY == Y)
					{
						// A horizontal edge lying on the line puts the point on the border only
						// when it is strictly between the ends. Otherwise the edge adds nothing,
						// and crossings at its ends are counted by the neighbouring edges.
						if (((StartX < X) && (X < EndX)) || ((StartX > X) && (X > EndX))) // if point lays on border between begin and end nodes
						{
							// return point on the border 
							return PointLocation.getBorderPoint(X, Y, StartPoint, EndPoint);
						}
					}
					else if (StartY == Y && EndY > Y)
					{
						// An edge that touches the line only at its start and runs toward larger Y
						// counts one crossing at that start, and the next branch does the same for
						// an edge ending on the line from larger Y. A vertex where the border
						// passes through the line is thus counted once. A vertex whose two edges
						// lie on one side counts twice or not at all, which keeps the parity
						// right.
						if (StartX < X) // if point lays on horizontal border on right from begin node
						{
							// reflect point to left
							if (OddBorderIntersectionsToTheLeft)
							{
								OddBorderIntersectionsToTheLeft = false;
							}
							else
							{
								OddBorderIntersectionsToTheLeft = true;
							}
						}
						else if (StartX > X) // if point lays on horizontal border on left from begin node
						{
							// reflect point to right
							if (OddBorderIntersectionsToTheRight)
							{
								OddBorderIntersectionsToTheRight = false;
							}
							else
							{
								OddBorderIntersectionsToTheRight = true;
							}
						}
						else
						// if point lays on begin node
						{
							// return point on begin node
							return PointLocation.getNodePoint(X, Y, StartPoint);
						}
					}
					else if (EndY == Y && StartY > Y)
					{
						if (EndX < X) // if point lays on horizontal border on right from end node
						{
							// reflect point to left
							if (OddBorderIntersectionsToTheLeft)
							{
								OddBorderIntersectionsToTheLeft = false;
							}
							else
							{
								OddBorderIntersectionsToTheLeft = true;
							}
						}
						else if (EndX > X) // if point lays on horizontal border on left from end node
						{
							// reflect point to right
							if (OddBorderIntersectionsToTheRight)
							{
								OddBorderIntersectionsToTheRight = false;
							}
							else
							{
								OddBorderIntersectionsToTheRight = true;
							}
						}
						else
						// if point lays on end node
						{
							// return point on end node
							return PointLocation.getNodePoint(X, Y, EndPoint);
						}
					}
				}
				// shift border line points of measured line
				StartPoint = EndPoint;
			}
			// if point has odd intersections from both sides
			if (OddBorderIntersectionsToTheLeft && OddBorderIntersectionsToTheRight)
			{
				// return point in zone
				return PointLocation.getZonePoint(X, Y, i);
			}
			// if point has odd intersections from one side only 
			else if (OddBorderIntersectionsToTheLeft || OddBorderIntersectionsToTheRight)
			{
				// return point outside field
				return PointLocation.getUnknownPoint(X, Y);
			}
		}
		// return point outside field
		return PointLocation.getUnknownPoint(X, Y);
	}
	
	/**
	 * Runs the same crossing test as getLocation against one zone only. It returns true only for
	 * points strictly inside; points on a node or edge count as outside, and an empty ring gives
	 * false.
	 */
	public boolean isInZone(int Zone, int X, int Y)
	{
		// Get zone border points
		ArrayList<Integer> BorderPoints = ZoneNodes.get(Zone);
		if (BorderPoints.size() == 0)
		{
			return false;
		}
		// Create flags for if there is point to the right or to the left from test point on the line)
		boolean OddBorderIntersectionsToTheLeft = false;
		boolean OddBorderIntersectionsToTheRight = false;
		// Get current border point
		int StartPoint = BorderPoints.get(BorderPoints.size() - 1);
		// Loop through the border points
		for (int EndPoint : BorderPoints)
		{
			// Get border line coordinates and test point coordinates
			double StartY = NodesY.get(StartPoint);
			double EndY = NodesY.get(EndPoint);
			double StartX = NodesX.get(StartPoint);
			double EndX = NodesX.get(EndPoint);
			// if test Y is between border line points
			if (StartY < Y && Y < EndY) 
			{
				// find intersection point coordinates
				double Intersection = (StartX * EndY - EndX * StartY + (EndX - StartX) * Y) / (EndY - StartY);
				// if point lays on border line
				if (Math.abs(Intersection - X) < ACCURACY)
				{
					return false;
				}
				// if point lays to the left of the intersection point
				else if (Intersection < X)
				{
					// reflect point to left
					if (OddBorderIntersectionsToTheLeft)
					{
						OddBorderIntersectionsToTheLeft = false;
					}
					else
					{
						OddBorderIntersectionsToTheLeft = true;
					}
				}
				// if point lays to the right of the intersection point
				else if (Intersection > X)
				{
					// reflect point to right
					if (OddBorderIntersectionsToTheRight)
					{
						OddBorderIntersectionsToTheRight = false;
					}
					else
					{
						OddBorderIntersectionsToTheRight = true;
					}
				}
				// ignore point over line
			}
			// if test Y is between border line points
			else if (StartY > Y && Y > EndY) 
			{
				// find intersection point coordinates
				double Intersection = (StartX * EndY - EndX * StartY + Y * (EndX - StartX)) / (EndY - StartY);
				// if point lays on border line
				if (Math.abs(Intersection - X) < ACCURACY)
				{
					return false;
				}
				// if point lays to the left of the intersection point
				else if (Intersection < X)
				{
					// reflect point to left
					if (OddBorderIntersectionsToTheLeft)
					{
						OddBorderIntersectionsToTheLeft = false;
					}
					else
					{
						OddBorderIntersectionsToTheLeft = true;
					}
				}
				// if point lays to the right of the intersection point
				else if (Intersection > X)
				{
					// reflect point to right
					if (OddBorderIntersectionsToTheRight)
					{
						OddBorderIntersectionsToTheRight = false;
					}
					else
					{
						OddBorderIntersectionsToTheRight = true;
					}
				}
				// ignore point over line
			}
			else
			{
				// if point on begin node
				if (StartX == X && StartY == Y)
				{
					return false;
				}
				// if point on end node
				else if (EndX == X && EndY == Y)
				{
					return false;
				}
				else if (StartY == EndY && StartY == Y)
				{
					if (((StartX < X) && (X < EndX)) || ((StartX > X) && (X > EndX))) // if point lays on border between begin and end nodes
					{
						return false;
					}
				}
				else if (StartY == Y && EndY > Y)
				{
					if (StartX < X) // if point lays on horizontal border on right from begin node
					{
						// reflect point to left
						if (OddBorderIntersectionsToTheLeft)
						{
							OddBorderIntersectionsToTheLeft = false;
						}
						else
						{
							OddBorderIntersectionsToTheLeft = true;
						}
					}
					else if (StartX > X) // if point lays on horizontal border on left from begin node
					{
						// reflect point to right
						if (OddBorderIntersectionsToTheRight)
						{
							OddBorderIntersectionsToTheRight = false;
						}
						else
						{
							OddBorderIntersectionsToTheRight = true;
						}
					}
					else
					// if point lays on begin node
					{
						return false;
					}
				}
				else if (EndY == Y && StartY > Y)
				{
					if (EndX < X) // if point lays on horizontal border on right from end node
					{
						// reflect point to left
						if (OddBorderIntersectionsToTheLeft)
						{
							OddBorderIntersectionsToTheLeft = false;
						}
						else
						{
							OddBorderIntersectionsToTheLeft = true;
						}
					}
					else if (EndX > X) // if point lays on horizontal border on left from end node
					{
						// reflect point to right
						if (OddBorderIntersectionsToTheRight)
						{
							OddBorderIntersectionsToTheRight = false;
						}
						else
						{
							OddBorderIntersectionsToTheRight = true;
						}
					}
					else
					// if point lays on end node
					{
						return false;
					}
				}
			}
			// shift border line points of measured line
			StartPoint = EndPoint;
		}
		// if point has odd intersections from both sides
		if (OddBorderIntersectionsToTheLeft && OddBorderIntersectionsToTheRight)
		{
			// return point in zone
			return true;
		}
		// if point has odd intersections from one side only 
		else if (OddBorderIntersectionsToTheLeft || OddBorderIntersectionsToTheRight)
		{
			// return point outside field
			return false;
		}
		else
		{
			// return point outside field
			return false;
		}
	}
	
	/**
	 * True when some zone holds both nodes as neighbours in its ring, making them the two ends of
	 * one border edge.
	 */
	public boolean BelongToSameBorderLine(int Point1, int Point2)
	{
		ArrayList<Integer> Zones1 = NodeZones.get(Point1);
		ArrayList<Integer> Zones2 = NodeZones.get(Point2);
		for (int z : Zones1)
		{
			if (Zones2.contains(z))
			{
				if (BelongToSameBorderLine(z, Point1, Point2))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Positions differing by one are neighbours, and so are the first and last, which the ring
	 * joins. For example in a ring of size 5, positions 0 and 4 give product 0 and sum 4 = size -
	 * 1. Both nodes are expected to be in this zone's ring.
	 */
	public boolean BelongToSameBorderLine(int Zone, int Point1, int Point2)
	{
		ArrayList<Integer> BorderPoints = ZoneNodes.get(Zone);
		int index1 = BorderPoints.indexOf(Point1);
		int index2 = BorderPoints.indexOf(Point2);
		return (Math.abs(index1 - index2) == 1) || (index1 * index2 == 0 && index1 + index2 == BorderPoints.size() - 1);  
	}
	
	/**
	 * splitZone refuses a zone for which this is false, and lockZone sets it to false.
	 */
	public boolean isFree(int Zone)
	{
		return ZonesStatus.get(Zone);
		
	}

	
	/**
	 * Turns a point lying on an edge into a real node and returns its ID; a point already at a
	 * node returns that node's ID. The new node goes between the edge's two ends in every zone
	 * holding both, so zones sharing the edge stay in step, and the point is then switched to a
	 * node point.
	 */
	private int addPointToBorderLine(PointLocation Point)
	{
		if (!Point.IsNodePoint())
		{
			int ID = createNewNode(Point);
			ArrayList<Integer> Zones1 = NodeZones.get(Point.getNextNode1());
			ArrayList<Integer> Zones2 = NodeZones.get(Point.getNextNode2());
			for (int z : Zones1)
			{
				if (Zones2.contains(z))
				{
					NodeZones.get(ID).add(z);
					ArrayList<Integer> zPoints = ZoneNodes.get(z);
					int Position1 = zPoints.indexOf(Point.getNextNode1());
					int Position2 = zPoints.indexOf(Point.getNextNode2());
					// Neighbours at positions i and i+1 get the new node at i+1, between them. For
					// example ring [7, 3, 9] split on edge 3-9 becomes [7, 3, ID, 9].
					if (Math.abs(Position1 - Position2) == 1)
					{
						zPoints.add(Math.max(Position1, Position2), ID); 
					}
					else if (Position1 * Position2 == 0 && Position1 + Position2 == zPoints.size() - 1)
					{
						// The edge joining the last and first positions gets the new node at the
						// front, which in ring order places it after the last node.
						zPoints.add(0, ID); 
					}
				}
			}
			Point.setNodePoint(Point.getNextNode1(), ID, Point.getNextNode2());
			return ID;
		}
		else
		{
			return Point.getNode();
		}
		
	}
	
	// Start and End points should belongs to one border line
	private int splitZone(int Zone, final int SplitPoint1, final int SplitPoint2, LinkedList<PointLocation> Track) throws Exception
	{
		// Cuts Zone along the track, whose first and last entries are the border nodes SplitPoint1
		// and SplitPoint2, and returns the new zone's ID. The new free zone takes the track plus
		// the border between the two split positions, and Zone keeps the track plus the rest. The
		// track's inner points become new nodes shared by both zones. For example ring [A, B, C,
		// D] cut from A to C by track A, T, C gives the new zone [T, A, B, C] and leaves Zone as
		// [A, T, C, D].
		int newZone = createNewZone(true);
		ArrayList<Integer> BorderPoints = ZoneNodes.get(Zone);
		
		// get split point indexes
		newTrackPoints.clear();
		int index1 = BorderPoints.indexOf(SplitPoint1);
		int index2 = BorderPoints.indexOf(SplitPoint2);
		// If either split node is missing from this ring, the cut is abandoned and Zone is
		// returned; the zone created above keeps an empty ring, which getLocation and the draw
		// methods skip.
		if (index1 < 0 || index2 < 0)
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Zone", ""+Zone);
			params.put("SplitPoint1", ""+SplitPoint1);
			params.put("SplitPoint2", ""+SplitPoint2);
			int i = 0;
			for (PointLocation Point : Track) {
				params.put("Node11/"+i, ""+Point.Node11);
				params.put("Node12/"+i, ""+Point.Node12);
				params.put("Node21/"+i, ""+Point.Node21);
				params.put("Node22/"+i, ""+Point.Node22);
				params.put("Parameter/"+i, ""+Point.Parameter);
				params.put("X/"+i, ""+Point.X);
				params.put("Y/"+i, ""+Point.Y);
				params.put("Zone/"+i, ""+Point.Zone);
				i++;
			}
			logException(new Exception("Invalid zone configuration"), params);
			return Zone;
		}
		int j;
		// The inner track points are added so that the new ring runs from the track end beside the
		// higher split position back toward the lower one. That means reversed when SplitPoint1
		// has the lower index, and in order otherwise. The first and last track entries are
		// skipped because they are the existing split nodes.
		if (index1 < index2)
		{
			for (j = Track.size() - 2; j > 0; j--) {
				PointLocation l = Track.get(j);
				// create new points
				int p = createNewNode(l);
				newTrackPoints.push(p);
				// add track points to split zone
				addNodeToZone(p, newZone);
			}
		}
		else
		{
			int len = Track.size() - 1;
			for (j = 1; j < len; j++) {
				PointLocation l = Track.get(j);
				// Create new points
				int p = createNewNode(l);
				newTrackPoints.push(p);
				// add track points to split zone
				addNodeToZone(p, newZone);
			}
		}
		
		// add points that lay between split points to the split zone
		int min = Math.min(index1, index2);
		int max = Math.max(index1, index2);
		// The border nodes from the lower to the higher split position, both included, close the
		// new zone's ring; they are still in Zone's ring at this point.
		for (j = min; j <= max; j++) {
			addNodeToZone(BorderPoints.get(j), newZone);
		}
			
		// remove cycled points from first zone
		int index = min + 1;
		// Nodes strictly between the split positions leave Zone. Removing at the same index each
		// time works because the list shifts left, so max - min - 1 removals take exactly those
		// nodes and leave the higher split node at min + 1.
		for (j = index; j < max; j++) {
			// get number between split points
			int p = BorderPoints.get(index);
			// remove point from first zone
			NodeZones.get(p).remove(Integer.valueOf(Zone));
			// remove point from first zone border line
			BorderPoints.remove(index);
		}
		
		// insert points after point that has lower index
		while (newTrackPoints.size() > 0) {
			// Popping reverses the push order, so Zone's ring runs lower split node, track, higher
			// split node, while the new zone runs the track the other way.
			addNodeToZone(newTrackPoints.pop(), Zone, index);
			index++;
		}
				
		// split finished
		hasChangedZones = true;
		// Both cached bitmaps must be rebuilt because a free zone's outline changed.
		hasChangedBorders = true;
		return newZone;
	}
	
	/**
	 * Tests the exact midpoint of two points without rounding; for example (10, 20) and (15, 30)
	 * test (12.5, 25). The Zone of whichever location kind getLocation returns is passed on.
	 */
	public int getZoneBetweenPoints(PointLocation Point1, PointLocation Point2)
	{
		return getLocation((double)(Point1.X + Point2.X) / 2, (double)(Point1.Y + Point2.Y) / 2, false).Zone;
	}
	
	/**
	 * Splits a free zone along a track whose first and last points lie on its border. Both ends
	 * are turned into nodes first, then the private splitZone does the cut. A failure is reported
	 * through logException and Zone is returned; otherwise the new zone's ID is returned.
	 */
	public int splitZone(int Zone, LinkedList<PointLocation> Track)
	{
		// check that the zone is free
		if (!ZonesStatus.get(Zone))
		{
			// A locked zone is never split; the report carries every field of every track point.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Zone", ""+Zone);
			int i = 0;
			for (PointLocation Point : Track) {
				params.put("Node11/"+i, ""+Point.Node11);
				params.put("Node12/"+i, ""+Point.Node12);
				params.put("Node21/"+i, ""+Point.Node21);
				params.put("Node22/"+i, ""+Point.Node22);
				params.put("Parameter/"+i, ""+Point.Parameter);
				params.put("X/"+i, ""+Point.X);
				params.put("Y/"+i, ""+Point.Y);
				params.put("Zone/"+i, ""+Point.Zone);
				i++;
			}
			logException(new Exception("Zone is already locked"), params);
			return Zone;
		}
		else
		{
			PointLocation FirstPoint = Track.getFirst();
			PointLocation LastPoint = Track.getLast();
			
			int FirstPointID;
			int LastPointID;
			if (FirstPoint.IsNodePoint())
			{
				// First point has an ID already
				FirstPointID = FirstPoint.getNode();
			}
			else
			{
				// Create field node point on the border
				FirstPointID = addPointToBorderLine(FirstPoint);
				
				// Adding the first point as a node cuts an edge in two. A last point that refers
				// to that edge, or to one of its end nodes, is therefore updated to see the new
				// node as a neighbour before it is resolved.
				if (LastPoint.IsNodePoint())
				{
					// If last point is a node next to the first point, update its neighbours
					if (FirstPoint.getNextNode1() == LastPoint.getNode())
					{
						LastPoint.setNodePoint(FirstPoint.getNextNode1(), LastPoint.getNode(), FirstPointID);
					}
					else if (FirstPoint.getNextNode2() == LastPoint.getNode())
					{
						LastPoint.setNodePoint(FirstPointID, LastPoint.getNode(), LastPoint.getNextNode2());
					}
				}
				else
				{
					// If first and last points lay on the same border line, attach last point to the part of the line next to the first point
					if (FirstPoint.getNextNode1() == LastPoint.getNextNode1() && FirstPoint.getNextNode2() == LastPoint.getNextNode2() ||
						FirstPoint.getNextNode1() == LastPoint.getNextNode2() && FirstPoint.getNextNode2() == LastPoint.getNextNode1()	)
					{
						// Both ends lie on the same edge, so the last point now lies on one of its
						// two halves. The check below picks the half by whether the last point
						// sits between NextNode1 and the first point in both X and Y.
						double X = NodesX.get(FirstPoint.getNextNode1());
						double Y = NodesY.get(FirstPoint.getNextNode1());
						// For example with NextNode1 at (0, 100) and the first point at (40, 100),
						// a last point at (20, 100) satisfies 0 <= 20 <= 40 and is attached to the
						// edge from NextNode1 to the new node. At (70, 100) it would go to the new
						// node and NextNode2.
						if (X <= LastPoint.X && LastPoint.X <=  FirstPoint.X && Y <= LastPoint.Y && LastPoint.Y <=  FirstPoint.Y ||
							X >= LastPoint.X && LastPoint.X >=  FirstPoint.X && Y >= LastPoint.Y && LastPoint.Y >=  FirstPoint.Y	)
						{
							LastPoint.setBorderPoint(FirstPoint.getNextNode1(), FirstPointID);
						}
						else
						{
							LastPoint.setBorderPoint(FirstPointID, FirstPoint.getNextNode2());
						}
					}
				}
			}
			
			if (LastPoint.IsNodePoint())
			{
				LastPointID = LastPoint.getNode();
			}
			else
			{
				// Resolved after the first point, so any neighbour update above is in place when
				// it is inserted.
				LastPointID = addPointToBorderLine(LastPoint);
			}
			
			// Try to split zone 
			try {
				// The private splitZone is declared to throw, so any failure is caught here and
				// reported with the track, and Zone is returned unchanged.
				Zone = splitZone(Zone, FirstPointID, LastPointID, Track);
			} catch (Exception e) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("Zone", ""+Zone);
				int i = 0;
				for (PointLocation Point : Track) {
					params.put("Node11/"+i, ""+Point.Node11);
					params.put("Node12/"+i, ""+Point.Node12);
					params.put("Node21/"+i, ""+Point.Node21);
					params.put("Node22/"+i, ""+Point.Node22);
					params.put("Parameter/"+i, ""+Point.Parameter);
					params.put("X/"+i, ""+Point.X);
					params.put("Y/"+i, ""+Point.Y);
					params.put("Zone/"+i, ""+Point.Zone);
					i++;
				}
				logException(e, params);
			}
		}
		return Zone;
	}

	/**
	 * Marks a free zone locked, records its centroid, adds its area to LockedArea and returns the
	 * locked share of TotalArea. A negative ID or an already locked zone is reported, changes
	 * nothing, and still returns the current share.
	 */
	public double lockZone(int Zone)
	{
		if (Zone < 0)
		{
			logException(new Exception("No zone to lock"), new HashMap<String, String>());
			return LockedArea / TotalArea;
		}
		if (ZonesStatus.get(Zone))
		{
			ZonesStatus.set(Zone, false);		

	        // Calculate center of the zone
			int cx = 0;
			// Shoelace sums over each ring edge from prevPoint to curPoint: s gathers twice the
			// signed area, and cx and cy gather the centroid numerators. For the square (0,0),
			// (10,0), (10,10), (0,10) the terms are 0, 0, 100 and 100. So s = 200, then 100 after
			// halving, and cx = (20*100 + 10*100) / (6*100) = 5, likewise cy = 5.
			int cy = 0;
			int s = 0;
			// begin with last point
			int prevPoint = ZoneNodes.get(Zone).get(ZoneNodes.get(Zone).size() - 1);
			// for all zone nodes
			for (int curPoint : ZoneNodes.get(Zone)) {
				// cross product of the neighbouring nodes
				int term = NodesX.get(prevPoint) * NodesY.get(curPoint) - NodesX.get(curPoint) * NodesY.get(prevPoint);
				// update area 
				s += term;
				// update coordinates of the center
				cx += (NodesX.get(prevPoint) + NodesX.get(curPoint)) * term;
				cy += (NodesY.get(prevPoint) + NodesY.get(curPoint)) * term;
				prevPoint = curPoint;
			}
			// All of this is int arithmetic, so area and centre are truncated toward zero. Walking
			// the ring the other way makes s negative, but the numerators flip sign too, so the
			// centre is unchanged and only the area needs Math.abs.
			s /= 2;
			cx /= 6 * s;
			cy /= 6 * s;

			LockedArea += Math.abs(s);

			ZoneCentreX.put(Zone, cx);
			ZoneCentreY.put(Zone, cy);

			hasChangedZones = true;
			hasChangedBorders = true;
			return LockedArea / TotalArea;
		}
		else
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Zone", ""+Zone);	
			logException(new Exception("Zone is already locked"), params);
			return LockedArea / TotalArea;
		}
	}
	

	/**
	 * Finds where a round object of the given Radius, starting at Start and moving by (SpeedX,
	 * SpeedY) per time unit, first touches the border of Zone. Every edge is treated as horizontal
	 * or vertical. Each edge is moved Radius toward the start and has its ends moved by Radius
	 * according to the turn of its neighbouring edges, and the time to reach it along the axis
	 * crossing it is computed. The earliest hit comes back as a PointLocation naming the edge or
	 * pair of edges there; null is returned, after a report, when none is found.
	 */
	public PointLocation findTrackBorderIntersection(int Zone, PointLocation Start, double SpeedX, double SpeedY, int Radius)
	{
		PointLocation result;
		ArrayList<Integer> BorderPoints = ZoneNodes.get(Zone);

		double FirstIntersectionX = -1;
		double FirstIntersectionY = -1;
		double IntersectionTime;
		int FirstInterstionBorderLineStart = -1;
		int FirstInterstionBorderLineEnd = -1;
		int SecondInterstionBorderLineStart = -1;
		int SecondInterstionBorderLineEnd = -1;
		// Hit time kept as a whole number; -1 means no hit recorded yet.
		long FirstIntersectionTime = -1;

		int BorderLineStart = BorderPoints.get(BorderPoints.size() - 1);

		for (int BorderLineEnd : BorderPoints)
		{
			double BorderLineStartX = NodesX.get(BorderLineStart);
			double BorderLineStartY = NodesY.get(BorderLineStart);
			
			double BorderLineEndX = NodesX.get(BorderLineEnd);
			double BorderLineEndY = NodesY.get(BorderLineEnd);
			
			// Ring neighbours of the edge, which decide whether each end is stretched or shrunk.
			int next = getNextNode(Zone, BorderLineEnd);
			int prev = getPrevNode(Zone, BorderLineStart);
			
			if (BorderLineEndY == BorderLineStartY) // Line is parallel to X axes
			{
				// d records the edge's direction along X. An edge whose direction flips after its
				// ends move has shrunk past zero length and is skipped.
				int d = (int)Math.signum(BorderLineEndX - BorderLineStartX);
				BorderLineEndX += Math.signum(BorderLineEndY - NodesY.get(next)) * Radius;
				BorderLineStartX += Math.signum(NodesY.get(prev) - BorderLineStartY) * Radius;
				if (Math.signum(BorderLineEndX - BorderLineStartX) != d)
				{
					BorderLineStart = BorderLineEnd; 
					continue;
				}
				// The edge moves Radius toward the start side. For example an edge at Y = 100 with
				// the start at Y = 150 and Radius 5 moves to Y = 105, and with SpeedY = -2 it is
				// reached at time (105 - 150) / -2 = 22.5.
				BorderLineEndY -= Math.signum(BorderLineEndY - Start.Y) * Radius;
				BorderLineStartY = BorderLineEndY;
				// With no speed across the edge it is never reached, so a negative time marks it
				// to be ignored.
				if(SpeedY == 0) // prevent zero division
				{
					IntersectionTime = -1;
				}
				else
				{
					IntersectionTime = (BorderLineEndY - Start.Y)/SpeedY; 
				}
			}
			else // Line is parallel to Y axes
			{
				// Any edge that is not horizontal is handled as vertical, with the roles of X and
				// Y swapped.
				int d = (int) Math.signum(BorderLineEndY - BorderLineStartY);
				BorderLineEndY += Math.signum(NodesX.get(next) - BorderLineEndX) * Radius;
				BorderLineStartY += Math.signum(BorderLineStartX - NodesX.get(prev)) * Radius;
				if (Math.signum(BorderLineEndY - BorderLineStartY) != d)
				{
					BorderLineStart = BorderLineEnd; 
					continue;
				}
				BorderLineEndX -= Math.signum(BorderLineEndX - Start.X) * Radius;
				BorderLineStartX = BorderLineEndX;
				if(SpeedX == 0) // prevent zero division
				{
					IntersectionTime = -1;
				}
				else
				{
					IntersectionTime = (BorderLineEndX - Start.X)/SpeedX; 
				}
			}

			// if we got positive time
			if (IntersectionTime >= 0 )
			{
				// gets point of intersection
				int IntersectionX = (int)Math.round(Start.X + SpeedX * IntersectionTime);
				// The hit is rounded to whole pixels and counts only if it lies within the moved
				// edge's extent.
				int IntersectionY = (int)Math.round(Start.Y + SpeedY * IntersectionTime);
				// if does intersect the border 
				if (!(IntersectionX < Math.min(BorderLineStartX, BorderLineEndX) || IntersectionX > Math.max(BorderLineStartX, BorderLineEndX) || IntersectionY < Math.min(BorderLineStartY, BorderLineEndY) || IntersectionY > Math.max(BorderLineStartY, BorderLineEndY)))
				{
				    // A hit exactly at the start is the border the object already touches, so it
				    // is skipped.
				    if (IntersectionX == Start.X && IntersectionY == Start.Y)
				        {
				            // ignore
				            BorderLineStart = BorderLineEnd;
				            continue;
				        }
	             	    // A strictly earlier hit discards the edges recorded for the previous one.
	             	    if(FirstIntersectionTime == -1 || FirstIntersectionTime > IntersectionTime)
	               	    {
		               			FirstInterstionBorderLineStart = -1;
		               			FirstInterstionBorderLineEnd = -1;
		               			SecondInterstionBorderLineStart = -1;
		               			SecondInterstionBorderLineEnd = -1;
	               	    }
	       				// A hit is kept when it is earlier, or when it lands on the same pixel as
	       				// the kept one, so a corner reached through two edges can fill both edge
	       				// slots.
	       				if (FirstIntersectionTime == -1 || FirstIntersectionTime > IntersectionTime || FirstIntersectionX == IntersectionX && FirstIntersectionY == IntersectionY)
	       					{
	       						FirstIntersectionX = IntersectionX;
	       						FirstIntersectionY = IntersectionY;
	       						// At a moved end the object meets a corner, so both edges meeting
	       						// there are recorded: the previous edge and this one, or this one
	       						// and the next.
	       						if(IntersectionX == BorderLineStartX && IntersectionY == BorderLineStartY) // We are close to start node
	       							{
	       								FirstInterstionBorderLineStart = getPrevNode(Zone, BorderLineStart);
	       								FirstInterstionBorderLineEnd = BorderLineStart;
	       								SecondInterstionBorderLineStart = BorderLineStart;
	       								SecondInterstionBorderLineEnd = BorderLineEnd;
	       							}
	       						else if (IntersectionX == BorderLineEndX && IntersectionY == BorderLineEndY) // We are close to end node
	       							{
	       								FirstInterstionBorderLineStart = BorderLineStart;
	       								FirstInterstionBorderLineEnd = BorderLineEnd;
	       								SecondInterstionBorderLineStart = BorderLineEnd;
	       								SecondInterstionBorderLineEnd = getNextNode(Zone, BorderLineEnd);
	       							}
	       						else // We are close to the border
	       							{
	       								// Otherwise the sign test on the offsets from Start and
	       								// from the edge's start decides whether this edge fills
	       								// the first slot or the second.
	       								if (!((IntersectionX - Start.X)*(IntersectionX - BorderLineStartX) > 0 || (IntersectionY - Start.Y)*(IntersectionY - BorderLineStartY) > 0))
	       									{
	       										SecondInterstionBorderLineStart = BorderLineStart;
	       										SecondInterstionBorderLineEnd = BorderLineEnd;
	       									}
	       								else
	       									{
	       										FirstInterstionBorderLineStart = BorderLineStart;
	       										FirstInterstionBorderLineEnd = BorderLineEnd;
	       									}
	       							}
	       								// The time is truncated to a long when stored, so later
	       								// hits are compared against the whole part of this one.
	       								FirstIntersectionTime = (long)IntersectionTime;
	       					}
				}
			}
			BorderLineStart = BorderLineEnd;

		}
		// Both -1 (no hit) and a hit stored as time 0 land here and yield null after a report.
		if (FirstIntersectionTime <= 0) // no intersection was found
		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Zone", ""+Zone);	
			params.put("Node11", ""+Start.Node11);
			params.put("Node12", ""+Start.Node12);
			params.put("Node21", ""+Start.Node21);
			params.put("Node22", ""+Start.Node22);
			params.put("Parameter", ""+Start.Parameter);
			params.put("X", ""+Start.X);
			params.put("Y", ""+Start.Y);
			params.put("StartZone", ""+Start.Zone);
			params.put("SpeedX", ""+SpeedX);
			params.put("SpeedY", ""+SpeedY);
			params.put("Radius", ""+Radius);
			logException(new Exception("Intersection not found"), params);
			result = null;
		}
		else
		{
			// When only the second slot is set, the point is built from that edge alone, with -1
			// for the missing pair.
			if (FirstInterstionBorderLineStart == -1 )
			{
				result = PointLocation.getPoint(FirstIntersectionX, FirstIntersectionY, Zone, SecondInterstionBorderLineStart, SecondInterstionBorderLineEnd, -1, -1, FirstIntersectionTime);
			}
			else
			{
				result = PointLocation.getPoint(FirstIntersectionX, FirstIntersectionY, Zone, FirstInterstionBorderLineStart, FirstInterstionBorderLineEnd, SecondInterstionBorderLineStart, SecondInterstionBorderLineEnd, FirstIntersectionTime);				
			}
		}
		return result;
	}
	
	
	/**
	 * Finds the first place where the straight segment from Start to End meets an edge of Zone,
	 * ranked by the path parameter t, which is 0 at Start and 1 at End. When the hit rounds to
	 * End, the End object itself is updated and returned; otherwise a new node or border point is
	 * returned, or null when no edge is met.
	 */
	public PointLocation findTrackBorderIntersection(int Zone, PointLocation Start, PointLocation End)
	{
		PointLocation result;
		ArrayList<Integer> BorderPoints = ZoneNodes.get(Zone);

		double FirstIntersectionX = -1;
		double FirstIntersectionY = -1;
		double IntersectionPointX;
		double IntersectionPointY;
		double PathLineParameter;
		double BorderLineParameter;
		double FirstIntersectionPathLineParameter = -1;
		int FirstInterstionBorderLineStart = -1;
		int FirstInterstionBorderLineEnd = -1;

		int BorderLineStart = BorderPoints.get(BorderPoints.size() - 1);

		for (int BorderLineEnd : BorderPoints)
		{
			double BorderLineStartX = NodesX.get(BorderLineStart);
			double BorderLineStartY = NodesY.get(BorderLineStart);
			
			double BorderLineEndX = NodesX.get(BorderLineEnd);
			double BorderLineEndY = NodesY.get(BorderLineEnd);
			
			// skip border lines parallel to the path
			boolean isParallel = (BorderLineEndY - BorderLineStartY) * (End.X - Start.X) == (BorderLineEndX - BorderLineStartX) * (End.Y - Start.Y);
			// Edges parallel to the path, where the cross product of the two directions is zero,
			// have no single crossing and are skipped.
			if (!isParallel){
				// t and u are the parameters along the path and along the edge, from solving the
				// two line equations over one shared denominator. For example path (0,0) to (10,0)
				// against edge (5,-5) to (5,5) gives denominator 10*10 = 100, t = 50/100 = 0.5 and
				// u = 50/100 = 0.5, a hit at (5, 0).
				PathLineParameter = ((BorderLineStartX - Start.X)*(BorderLineEndY - BorderLineStartY) + (BorderLineEndX - BorderLineStartX)*(Start.Y - BorderLineStartY))/((BorderLineEndY - BorderLineStartY)*(End.X - Start.X)-(BorderLineEndX - BorderLineStartX)*(End.Y - Start.Y));
				BorderLineParameter = ((BorderLineStartX - Start.X)*(End.Y - Start.Y) + (End.X - Start.X)*(Start.Y - BorderLineStartY))/((BorderLineEndY - BorderLineStartY)*(End.X - Start.X)-(BorderLineEndX - BorderLineStartX)*(End.Y - Start.Y));
				IntersectionPointX = (Math.round(Start.X + (End.X - Start.X)*PathLineParameter));
				IntersectionPointY = (Math.round(Start.Y + (End.Y - Start.Y)*PathLineParameter));
				// A hit outside either segment does not count, and neither does one that rounds
				// back onto the start, so a move that begins on a border does not find that same
				// border again.
				if (IntersectionPointX == Start.X && IntersectionPointY == Start.Y || PathLineParameter < 0 || PathLineParameter > 1 || BorderLineParameter < 0 || BorderLineParameter > 1){
					 BorderLineStart = BorderLineEnd; 
					 continue;
				}
				
				// The first valid hit is taken as is; later hits replace it only when their t is
				// smaller.
				if (FirstIntersectionX == -1)
				{	
					FirstIntersectionX = IntersectionPointX;
					FirstIntersectionY = IntersectionPointY;
					// A hit rounding to an end of the edge is recorded as that node, with -1 as
					// the second end; otherwise both ends name the edge.
					if (Math.round(FirstIntersectionX) == BorderLineEndX && Math.round(FirstIntersectionY) == BorderLineEndY)
					{
						FirstInterstionBorderLineStart = BorderLineEnd;
						FirstInterstionBorderLineEnd = -1;
					} 
					else if (Math.round(FirstIntersectionX) == BorderLineStartX && Math.round(FirstIntersectionY) == BorderLineStartY)
					{
						FirstInterstionBorderLineStart = BorderLineStart;
						FirstInterstionBorderLineEnd = -1;
					}
					else
					{
						FirstInterstionBorderLineStart = BorderLineStart;
						FirstInterstionBorderLineEnd = BorderLineEnd;
					}
					FirstIntersectionPathLineParameter = PathLineParameter;
				}
				else
				{
					if (FirstIntersectionPathLineParameter > PathLineParameter)
					{
						FirstIntersectionX = IntersectionPointX;
						FirstIntersectionY = IntersectionPointY;
						if (Math.round(FirstIntersectionX) == BorderLineEndX && Math.round(FirstIntersectionY) == BorderLineEndY)
						{
							FirstInterstionBorderLineStart = BorderLineEnd;
							FirstInterstionBorderLineEnd = -1;
						} 
						else if (Math.round(FirstIntersectionX) == BorderLineStartX && Math.round(FirstIntersectionY) == BorderLineStartY)
						{
							FirstInterstionBorderLineStart = BorderLineStart;
							FirstInterstionBorderLineEnd = -1;
						}
						else
						{
							FirstInterstionBorderLineStart = BorderLineStart;
							FirstInterstionBorderLineEnd = BorderLineEnd;
						}
						FirstIntersectionPathLineParameter = PathLineParameter;
					}				
				}
			}
			BorderLineStart = BorderLineEnd;

		}
		// The parameter stays -1 only when no edge produced a valid hit.
		if (FirstIntersectionPathLineParameter == -1)
		{
			// no intersections was found
			result = null;
		}
		else
		{
			// Returning the caller's End object lets processTrackLine see by reference that the
			// walk has reached its destination.
			if (Math.round(FirstIntersectionX) == End.X && Math.round(FirstIntersectionY) == End.Y)
			{
				// first intersection point is destination point
				result = End;
				result.Parameter = FirstIntersectionPathLineParameter;
				if (FirstInterstionBorderLineEnd == -1){
					result.setNodePoint(FirstInterstionBorderLineStart);
				}
				else{
					result.setBorderPoint(FirstInterstionBorderLineStart, FirstInterstionBorderLineEnd);
				}
			}
			else if (Math.round(FirstIntersectionX) == Start.X && Math.round(FirstIntersectionY) == Start.Y)
			{ 
				// first intersection point is start point
				result = Start;
				result.Parameter = FirstIntersectionPathLineParameter;
				// set intersection line
				if (FirstInterstionBorderLineEnd == -1){
					result.setNodePoint(FirstInterstionBorderLineStart);
				}
				else{
					result.setBorderPoint(FirstInterstionBorderLineStart, FirstInterstionBorderLineEnd);
				}
			}
			else
			{ 
				// first intersection point is some where between start and destination points
				if (FirstInterstionBorderLineEnd == -1){
					// point is on field node
					if (Math.round(FirstIntersectionX) == NodesX.get(FirstInterstionBorderLineStart) && Math.round(FirstIntersectionY) == NodesY.get(FirstInterstionBorderLineStart)){
						// Return node Field Point
						result = PointLocation.getNodePoint(FirstIntersectionX, FirstIntersectionY, FirstInterstionBorderLineStart, FirstIntersectionPathLineParameter);
					}
					else{
						result = PointLocation.getNodePoint(FirstIntersectionX, FirstIntersectionY, FirstInterstionBorderLineStart, FirstIntersectionPathLineParameter);
					}
				}
				else{
					// The edge's end nodes are checked before falling back to a border point on
					// the edge; every new point carries t as its Parameter so hits can be
					// compared.
					if(Math.round(FirstIntersectionX) == NodesX.get(FirstInterstionBorderLineEnd) && Math.round(FirstIntersectionY) == NodesY.get(FirstInterstionBorderLineEnd)){
						// Return node Field Point
						result = PointLocation.getNodePoint(FirstIntersectionX, FirstIntersectionY, FirstInterstionBorderLineEnd, FirstIntersectionPathLineParameter);
					}
					else if(Math.round(FirstIntersectionX) == NodesX.get(FirstInterstionBorderLineStart) && Math.round(FirstIntersectionY) == NodesY.get(FirstInterstionBorderLineStart)){
						// Return node Field Point
						result = PointLocation.getNodePoint(FirstIntersectionX, FirstIntersectionY, FirstInterstionBorderLineStart, FirstIntersectionPathLineParameter);
					}
					else
					{
						result = PointLocation.getBorderPoint(FirstIntersectionX, FirstIntersectionY, FirstInterstionBorderLineStart, FirstInterstionBorderLineEnd, FirstIntersectionPathLineParameter); // New border intersection point
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Breaks a move from oldLocation to newLocation into the border points it passes, in path
	 * order. From inside a zone it first jumps to the nearest border hit. From there, at a node it
	 * checks the ring neighbours in every zone around it, and on an edge it either follows the
	 * edge or searches the zones on both sides, each time moving to the nearest next hit. The walk
	 * ends when no further hit is found or the hit is newLocation itself, and neither end point is
	 * put in the list.
	 */
	public LinkedList<PointLocation> processTrackLine(PointLocation oldLocation, PointLocation newLocation)
	{
		PointLocation FirstPoint = oldLocation;
		// The same list object is returned on every call, so a caller keeping it must copy it
		// before calling again.
		TrackSplit.clear();
		
		// if previous position was inside zone
		if(oldLocation.IsInsideZone()){
			// find nearest border intersection
			PointLocation intersection1 = findTrackBorderIntersection(oldLocation.Zone, oldLocation, newLocation);
			// Still inside the zone with no border crossed, so the move adds no border points.
			if(intersection1 == null){
				// there is no border intersections
				return TrackSplit;
			}
			else{
				// Reference check: findTrackBorderIntersection returns the newLocation object
				// itself when the hit is the destination.
				if(intersection1 == newLocation){
					// players last position is on the border
					return TrackSplit;
				}
				// we have player new location on the border
				FirstPoint = intersection1;
			}
		}
		// cycle through all begin points
		while(FirstPoint != null && FirstPoint != newLocation){
			// Add point to the track split (if it is not first point)
			if(FirstPoint != oldLocation){
				TrackSplit.add(FirstPoint);
			}
			PointLocation intersection1 = null;
			PointLocation intersection2 = null;
			if(FirstPoint.IsNodePoint()){
				// This is a node
				ArrayList<Integer> Zones = NodeZones.get(FirstPoint.getNode());
				for (int z : Zones){
					ArrayList<Integer> zNodes = ZoneNodes.get(z);
					int index = zNodes.indexOf(FirstPoint.getNode());
					int p;
					// Ring successor of the node in this zone, wrapping from the last position to
					// the first; the predecessor below wraps the other way.
					if(index < zNodes.size() - 1){
						p = zNodes.get(index + 1);
					}
					else{
						p = zNodes.get(0);
					}
					int X = NodesX.get(p);
					int Y = NodesY.get(p);
					// A zero cross product puts the neighbour on the line of the move, so the move
					// may run along this edge.
					if ((X - FirstPoint.X)*(newLocation.Y - FirstPoint.Y) == (newLocation.X - FirstPoint.X)*(Y - FirstPoint.Y)){
						if (newLocation.X == X && newLocation.Y == Y){
							// Destination is the next node
							intersection1 = newLocation;
							break;
						}
						// The neighbour is the next hit when it lies within the box spanned by the
						// current point and the destination, so the move reaches it before
						// stopping.
						if (! (X == FirstPoint.X && Y == FirstPoint.Y)
							&& ((newLocation.X <= X && X <= FirstPoint.X && newLocation.Y <= Y && Y <= FirstPoint.Y) 
								|| (newLocation.X >= X && X >= FirstPoint.X && newLocation.Y >= Y && Y >= FirstPoint.Y))){
							// Found intersection on the next node
							intersection1 = PointLocation.getNodePoint(X, Y, p);
							break;
						}
					}
					if(index > 0){
						p = zNodes.get(index - 1);
					}
					else{
						p = zNodes.get(zNodes.size()-1);
					}
					X = NodesX.get(p);
					Y = NodesY.get(p);
					if ((X - FirstPoint.X)*(newLocation.Y - FirstPoint.Y) == (newLocation.X - FirstPoint.X)*(Y - FirstPoint.Y)){
						if (newLocation.X == X && newLocation.Y == Y){
							// Destination is the previous node
							intersection1 = newLocation;
							break;
						}
						if (! (X == FirstPoint.X && Y == FirstPoint.Y)
							&& ((newLocation.X <= X && X <= FirstPoint.X && newLocation.Y <= Y && Y <= FirstPoint.Y) 
								|| (newLocation.X >= X && X >= FirstPoint.X && newLocation.Y >= Y && Y >= FirstPoint.Y))){
							// Found intersection on the previous node
							intersection1 = PointLocation.getNodePoint(X, Y, p);
							break;
						}
					}
					// Otherwise the move leaves the node into zone z, so the nearest crossing of
					// that zone's border is a candidate.
					intersection2 = findTrackBorderIntersection(z, FirstPoint, newLocation);
					// The nearest hit among the zones around the node is kept.
					if (intersection2 != null && (intersection1 == null || intersection1.Parameter > intersection2.Parameter)){
						intersection1 = intersection2;
					}
				}
			}
			else{
				// On an edge, its two end nodes decide whether the move runs along it.
				int p1X = NodesX.get(FirstPoint.getNextNode1());
				int p1Y = NodesY.get(FirstPoint.getNextNode1());
				int p2X = NodesX.get(FirstPoint.getNextNode2());
				int p2Y = NodesY.get(FirstPoint.getNextNode2());
				// This collinearity check uses the direction of the whole move from oldLocation,
				// not from the current point.
				if ((p2X - p1X)*(newLocation.Y - oldLocation.Y) == (newLocation.X - oldLocation.X)*(p2Y - p1Y)){
					if (newLocation.X == p1X && newLocation.Y == p1Y || newLocation.X == p2X && newLocation.Y == p2Y){ 
						// Found intersection
						intersection1 = newLocation;
					}
					else if (p1X == FirstPoint.X && p1Y == FirstPoint.Y || p2X == FirstPoint.X && p2Y == FirstPoint.Y){ 
					// we are close to node
						intersection1 = FirstPoint;
					}
					else{
						// Otherwise the end node lying between the current point and the
						// destination is the next hit, with the first end checked before the
						// second.
						if (newLocation.X <= p1X && p1X <= FirstPoint.X && newLocation.Y <= p1Y && p1Y <= FirstPoint.Y
							|| newLocation.X >= p1X && p1X >= FirstPoint.X && newLocation.Y >= p1Y && p1Y >= FirstPoint.Y){ 
							// Found intersection on the first node
							intersection1 = PointLocation.getNodePoint(p1X, p1Y, FirstPoint.getNextNode1());
						}
						else if (newLocation.X <= p2X && p2X <= FirstPoint.X && newLocation.Y <= p2Y && p2Y <= FirstPoint.Y
							|| newLocation.X >= p2X && p2X >= FirstPoint.X && newLocation.Y >= p2Y && p2Y >= FirstPoint.Y){
							// Found intersection on the second node
							intersection1 = PointLocation.getNodePoint(p2X, p2Y, FirstPoint.getNextNode2());
						}
					}
				}
				else{
					// Searching intersection on the borders of adjacent zones
					ArrayList<Integer> Zones1 = NodeZones.get(FirstPoint.getNextNode1());
					// The move leaves the edge, so every zone holding both ends is searched and
					// the hit with the smallest Parameter is kept.
					ArrayList<Integer> Zones2 = NodeZones.get(FirstPoint.getNextNode2());
					for(int z : Zones1){
						if (Zones2.contains(z))	{
							intersection2 = findTrackBorderIntersection(z, FirstPoint, newLocation);
							if (intersection2 != null){
								if (intersection1 == null || intersection1.Parameter > intersection2.Parameter){
									intersection1 = intersection2;
								}
							}
						}
					}
				}
			}
			// A null here ends the loop; the last accepted point is already in the list.
			FirstPoint = intersection1;
		}
		return TrackSplit;
	}

	/**
	 * Checks only that both nodes are in the zone's ring, not that they are neighbours;
	 * BelongToSameBorderLine checks adjacency.
	 */
	public boolean isBorderOfZone(int Zone, int Point1, int Point2)
	{
		return (NodeZones.get(Point1).contains(Zone) && NodeZones.get(Point2).contains(Zone));
	}

	public boolean isNodeOfZone(int Zone, int Point)
	{
		return NodeZones.get(Point).contains(Zone);
	}

	/**
	 * Lists every zone whose ring holds both nodes, in the order of Node1's zone list.
	 */
	public ArrayList<Integer> getBorderZones(int Node1, int Node2)
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		ArrayList<Integer> zones1 = NodeZones.get(Node1);
		ArrayList<Integer> zones2 = NodeZones.get(Node2);
		for(int z : zones1)
			if (zones2.contains(z))
				if (isBorderOfZone(z, Node1, Node2))
					result.add(z);
		return result;
	}

	/**
	 * Collects, without duplicates, the nodes on either side of Node in every ring that holds it,
	 * which are all the nodes joined to it by an edge.
	 */
	public ArrayList<Integer> getNextNodes(int Node)
	{
		ArrayList<Integer> result = new ArrayList<Integer>();
		ArrayList<Integer> zones = NodeZones.get(Node);
		for (int z : zones)
		{
			int n = getNextNode(z, Node);
			if (!result.contains(n))
			{
				result.add(n);
			}
			n = getPrevNode(z, Node);
			if (!result.contains(n))
			{
				result.add(n);
			}
		}
		return result;
	}

	/**
	 * Ring successor with wrap-around; for example the last node of [4, 7, 9] is followed by 4.
	 * Node is expected to be in the ring.
	 */
	public int getNextNode(int Zone, int Node)
	{
		ArrayList<Integer> Nodes = ZoneNodes.get(Zone);
		int i = Nodes.indexOf(Node);
		return i == Nodes.size() - 1 ? Nodes.get(0) : Nodes.get(i + 1);
	}

	/**
	 * Ring predecessor with wrap-around. A node missing from the ring is reported, and -1 comes
	 * back because i still holds indexOf's result.
	 */
	public int getPrevNode(int Zone, int Node)
	{
		ArrayList<Integer> Nodes = ZoneNodes.get(Zone);
		int i = Nodes.indexOf(Node); 
		if (i < 0) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Zone", ""+Zone);
			params.put("Node", ""+Node);
			logException(new Exception("Node does not belong to the zone"), params);
		}
		else{
			// From here on, i holds the returned node ID rather than a position.
			i = i == 0 ? Nodes.get(Nodes.size() - 1) : Nodes.get(i - 1);
		}
		return i;
	}
	
	public int getPointX(int Point)
	{
		return NodesX.get(Point);
	}

	public int getPointY(int Point)
	{
		return NodesY.get(Point);
	}
	
	/**
	 * Draws the zone layer at the given offset. The bitmap is rebuilt only after a split or lock:
	 * the field outline is drawn with the locked paint, then each free zone's ring with the free
	 * paint, so locked zones need no path of their own.
	 */
	public void DrawZones(final Canvas canvas, final int Offset_Left, final int Offset_Top) {
		if (hasChangedZones)
		{
			hasChangedZones = false;
			
			if(this.mBitmapZones == null){
				this.mBitmapZones = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
				mCanvasZones = new Canvas(mBitmapZones);
			}
			// A recycled bitmap cannot be drawn into, so nothing is drawn for this layer.
			if (mBitmapZones.isRecycled()) return;
			
			Path path1 = new Path();
			path1.incReserve(6);
			
			// Traces the full field outline from ResourceManager's size, then runs along the top
			// edge once more after closing.
			path1.moveTo(0,  0);
			path1.lineTo(ResourceManager.getFieldWidth(), 0);			
			path1.lineTo(ResourceManager.getFieldWidth(), ResourceManager.getFieldHeight());
			path1.lineTo(0, ResourceManager.getFieldHeight());
			path1.lineTo(0, 0);
			path1.lineTo(ResourceManager.getFieldWidth(), 0);
			
			mCanvasZones.drawPath(path1, BitmapManager.getLockedPaint() );
			 
			for (int Zone = 0; Zone < ZoneNodes.size(); Zone++) {
				if (ZonesStatus.get(Zone)) {
					// Get zone border points
					ArrayList<Integer> BorderPoints = ZoneNodes.get(Zone);

					if (BorderPoints.size() == 0)
						continue;
					
					Path path = new Path();
					path.incReserve(BorderPoints.size() + 1);
					
					
					// Starting at the last ring node means the lines through the ring end back at
					// that node, closing the outline.
					path.moveTo(NodesX.get(BorderPoints.get(BorderPoints.size() - 1)),
							NodesY.get(BorderPoints.get(BorderPoints.size() - 1)));
					
					for (int Point : BorderPoints) {
						path.lineTo(NodesX.get(Point), NodesY.get(Point));					
					}

					mCanvasZones.drawPath(path, BitmapManager.getFreePaint());
					
				}
			}
		}
		
		// A failure while drawing the cached bitmap is swallowed, and nothing appears for this
		// layer.
		try {
			canvas.drawBitmap(mBitmapZones, Offset_Left, Offset_Top, null);
		} catch (Throwable t) {
			// Ignore
		}
		
	}
	
	/**
	 * Same caching as DrawZones, but the bitmap is cleared to transparent and only the outlines of
	 * free zones are drawn, with the border paint.
	 */
	public void DrawBorders(final Canvas canvas, final int Offset_Left, final int Offset_Top) {
		
		if (hasChangedBorders)
		{
			hasChangedBorders = false;
			
			if(this.mBitmapBorders == null){
				this.mBitmapBorders = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
				mCanvasBorders = new Canvas(mBitmapBorders);
			}
			if (mBitmapBorders.isRecycled()) return;
			
			// Cleared first so outlines from before the last change do not remain.
			mBitmapBorders.eraseColor(0x00000000);
			
			for (int Zone = 0; Zone < ZoneNodes.size(); Zone++) {
				if (ZonesStatus.get(Zone)) {
					// Get zone border points
					ArrayList<Integer> BorderPoints = ZoneNodes.get(Zone);

					if (BorderPoints.size() == 0)
						continue;
					
					Path path = new Path();
					path.incReserve(BorderPoints.size() + 2);
					
					
					path.moveTo(NodesX.get(BorderPoints.get(BorderPoints.size() - 1)),
							NodesY.get(BorderPoints.get(BorderPoints.size() - 1)));
					
					for (int Point : BorderPoints) {
						path.lineTo(NodesX.get(Point), NodesY.get(Point));					
					}

					path.lineTo(NodesX.get(BorderPoints.get(0)), NodesY.get(BorderPoints.get(0)));

					mCanvasBorders.drawPath(path, BitmapManager.getBorderPaint());
				}
			}
		}	
		
			
		try {
			canvas.drawBitmap(mBitmapBorders, Offset_Left, Offset_Top, null);
		} catch (Throwable t) {
			// Ignore
		}
		
	}
}
