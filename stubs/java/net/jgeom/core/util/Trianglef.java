/*
 * Stand-in for the Trianglef class of the jgeom geometry library (not served by any Maven
 * registry): a triangle in float precision that can be intersected with a line segment.
 */
package net.jgeom.core.util;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class Trianglef {

	/**
	 * Relative to the lengths of the segment and the two edges: below this the segment counts as
	 * parallel to the triangle plane (or the triangle as degenerate).
	 */
	private static final float PARALLEL_EPS = 1e-7f;

	private final Point3f a;
	private final Point3f b;
	private final Point3f c;

	/** The triangle with corners a, b and c; the points are copied. */
	public Trianglef(Point3f a, Point3f b, Point3f c) {
		this.a = new Point3f(a);
		this.b = new Point3f(b);
		this.c = new Point3f(c);
	}

	/**
	 * Where the segment crosses the triangle (Moeller-Trumbore test).
	 *
	 * @param line the segment
	 * @param edgeTolerance how far outside the edges a hit still counts, in barycentric units
	 *            (0: exactly inside or on an edge)
	 * @param endTolerance how far beyond either end of the segment a hit still counts, as a
	 *            fraction of the segment length (0: between the end points, inclusive)
	 * @return the crossing point, or null if the segment misses the triangle or lies parallel to
	 *         its plane
	 */
	public Point3f intersection(Linef line, float edgeTolerance, float endTolerance) {
		Point3f p = line.getStart();
		Vector3f dir = new Vector3f();
		dir.sub(line.getEnd(), p);

		Vector3f e1 = new Vector3f();
		e1.sub(b, a);
		Vector3f e2 = new Vector3f();
		e2.sub(c, a);

		Vector3f pv = new Vector3f();
		pv.cross(dir, e2);
		float det = e1.dot(pv);
		float size = dir.length() * e1.length() * e2.length();
		if (size == 0f || Math.abs(det) <= PARALLEL_EPS * size) {
			return null;
		}
		float inv = 1f / det;

		Vector3f tv = new Vector3f();
		tv.sub(p, a);
		float u = tv.dot(pv) * inv;
		if (u < -edgeTolerance || u > 1f + edgeTolerance) {
			return null;
		}

		Vector3f qv = new Vector3f();
		qv.cross(tv, e1);
		float v = dir.dot(qv) * inv;
		if (v < -edgeTolerance || u + v > 1f + edgeTolerance) {
			return null;
		}

		float t = e2.dot(qv) * inv;
		if (t < -endTolerance || t > 1f + endTolerance) {
			return null;
		}

		Point3f hit = new Point3f(dir);
		hit.scale(t);
		hit.add(p);
		return hit;
	}
}
