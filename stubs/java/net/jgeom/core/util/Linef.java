/*
 * Stand-in for the Linef class of the jgeom geometry library (not served by any Maven registry):
 * the line segment between two points, in float precision.
 */
package net.jgeom.core.util;

import javax.vecmath.Point3f;

public class Linef {

	private final Point3f start;
	private final Point3f end;

	/** The segment from start to end; both points are copied. */
	public Linef(Point3f start, Point3f end) {
		this.start = new Point3f(start);
		this.end = new Point3f(end);
	}

	public Point3f getStart() {
		return new Point3f(start);
	}

	public Point3f getEnd() {
		return new Point3f(end);
	}
}
