/*
 * Records where a point sits on a graph of numbered nodes: integer coordinates plus the nodes of
 * the line it lies on and of the next line, with -1 meaning no node. Every factory and setter goes
 * through setLocation, so coordinates are rounded the same way everywhere. The Is methods and node
 * getters read the kind of location back from which node fields are negative.
 */
package com.brinetra.divide.core;

public class PointLocation
{
	public int X;
	public int Y;
	public int Zone;
	public int Node11; // start of line
	public int Node12; // end of line
	public int Node21; // start of next line
	public int Node22; // end of next line
	/**
	 * Stays 0.0 unless a factory or copy passes a value; setNodePoint and setBorderPoint keep the
	 * current one.
	 */
	public double Parameter;

	//Possible locations:
	// Node - Node12 = Node21 != -1
	// Border - Node11 != -1, Node21 == -1
	// Zone - Node12 == -1
	// Unknown - all nodes == -1

	public boolean IsInsideZone()
	{
		// Only Node12 is tested, so an unknown point with every node at -1 also counts as inside a
		// zone.
		return Node12 < 0;
	}
	
	public boolean IsOnTheBorder()
	{
		return Node11 >= 0 && Node21 < 0;
	}
	
	public boolean IsNodePoint()
	{
		// A node point stores the same index in Node12 and Node21: setNodePoint(2, 5, 9) gives
		// nodes 2, 5, 5, 9, so getNode returns 5, getNextNode1 9 and getNextNode2 2.
		return !IsInsideZone() && Node21 == Node12;
	}
	
	/** Check if this is a crossing. */
	public boolean IsCrossing() {
		// A node point has Node21 equal to Node12, so it is not a crossing.
		return Node21 >= 0 && Node21 != Node12;
	}
	
	public int getNode()
	{
		return IsNodePoint() ? Node12 : -1;
	}

	public int getNextNode1()
	{
		// For a border point the neighbours are the line's two ends: getBorderPoint(3.6, 2.4, 5,
		// 7) stores (4, 2), and getNextNode1 gives 7 and getNextNode2 gives 5.
		return (IsNodePoint()) ? Node22 : (IsOnTheBorder() ? Node12 : -1); 
	}

	public int getNextNode2()
	{
		return (IsNodePoint()) ? Node11 : (IsOnTheBorder() ? Node11 : -1); 
	}

	public static PointLocation getNodePoint(double X, double Y, int Node)
	{
		PointLocation r = new PointLocation();
		// Zone stays -1, and setNodePoint carries over Parameter at its default 0.0.
		r.setLocation(X, Y, -1, -1, -1, -1, -1);
		r.setNodePoint(Node);
		return r;
	}

	public static PointLocation getNodePoint(double X, double Y, int Node, double Parameter)
	{
		PointLocation r = new PointLocation();
		r.setLocation(X, Y, -1, -1, -1, -1, -1, Parameter);
		r.setNodePoint(Node);
		return r;
	}

	public static PointLocation getBorderPoint(double X, double Y, int Node1, int Node2)
	{
		PointLocation r = new PointLocation();
		r.setLocation(X, Y, -1, Node1, Node2, -1, -1);
		return r;
	}

	public static PointLocation getBorderPoint(double X, double Y, int Node1, int Node2, double Parameter)
	{
		PointLocation r = new PointLocation();
		r.setLocation(X, Y, -1, Node1, Node2, -1, -1, Parameter);
		return r;
	}

	public static PointLocation getZonePoint(double X, double Y, int Zone)
	{
		PointLocation r = new PointLocation();
		r.setLocation(X, Y, Zone, -1, -1, -1, -1);
		return r;
	}

	public static PointLocation getUnknownPoint(double X, double Y)
	{
		PointLocation r = new PointLocation();
		r.setLocation(X, Y, -1, -1, -1, -1, -1);
		return r;
	}

	public static PointLocation getPoint(double X, double Y, int Zone, int Node11, int Node12, int Node21, int Node22)
	{
		PointLocation r = new PointLocation();
		r.setLocation(X, Y, Zone, Node11, Node12, Node21, Node22);
		return r;
	}

	public static PointLocation getPoint(double X, double Y, int Zone, int Node11, int Node12, int Node21, int Node22, double Parameter)
	{
		PointLocation r = new PointLocation();
		r.setLocation(X, Y, Zone, Node11, Node12, Node21, Node22, Parameter);
		return r;
	}

	private void setLocation(double X, double Y, int Zone, int Node11, int Node12, int Node21, int Node22)
	{
		this.Zone = Zone;
		this.Node11 = Node11;
		this.Node12 = Node12;
		this.Node21 = Node21;
		this.Node22 = Node22;
		// Math.round rounds halves up before narrowing to int, so 2.5 becomes 3 and -2.5 becomes
		// -2.
		this.X = (int)Math.round(X);
		this.Y = (int)Math.round(Y);
	}

	private void setLocation(double X, double Y, int Zone, int Node11, int Node12, int Node21, int Node22, double Parameter)
	{
		setLocation(X, Y, Zone, Node11, Node12, Node21, Node22);
		this.Parameter = Parameter;
	}

	private PointLocation()
	{
	}

	public PointLocation copy()
	{
		PointLocation r = new PointLocation();
		r.setLocation(X, Y, Zone, Node11, Node12, Node21, Node22, Parameter);
		return r;
	}

	public void copyFrom(PointLocation source)
	{
		this.setLocation(source.X, source.Y, source.Zone, source.Node11, source.Node12, source.Node21, source.Node22, source.Parameter);
	}
	
	public void setNodePoint(int Node)
	{
		setNodePoint(-1, Node, -1);
	}

	public void setNodePoint(int PrevNode, int Node, int NextNode)
	{
			// Passes the stored X and Y back in; they are already whole numbers, so the point does
			// not move.
			setLocation(X, Y, Zone, PrevNode, Node, Node, NextNode, Parameter);
	}

	public void setBorderPoint(int StartNode, int EndNode)
	{
		setLocation(X, Y, Zone, StartNode, EndNode, -1, -1, Parameter);
	}

	public void Round()
	{
		X = Math.round(X);
		Y = Math.round(Y);
	}
}
