/*
 * Stand-in for the AnySurfaceBoolOpf class of the jgeom mesh boolean operations (not served by any
 * Maven registry). It keeps or drops whole triangles and does not cut them along the crossing
 * curve: a triangle of one closed surface counts as inside the other surface when its centre is,
 * judged by the parity of crossings of rays cast from the centre (majority of three rays).
 * Operation 0 (intersection) keeps the triangles of each surface that lie inside the other one;
 * operation 3 (union) keeps those that lie outside.
 */
package net.jgeom.ext.mesh.boolop;

import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.TriangleArray;
import javax.vecmath.Point3f;

import net.jgeom.core.util.Linef;
import net.jgeom.core.util.Trianglef;

public class AnySurfaceBoolOpf {

	private static final int INTERSECTION = 0;
	private static final int UNION = 3;

	/** Ray directions for the inside test, chosen off the axes and the diagonals. */
	private static final float[][] RAYS = {
		{0.6123f, 0.3411f, 0.7134f},
		{-0.2819f, 0.8716f, -0.4011f},
		{0.4473f, -0.6235f, -0.6413f}
	};

	private TriangleArray result = null;

	/**
	 * Combines two closed triangle surfaces; the result is read with getResultingSurface().
	 *
	 * @param a the first surface, three vertices per triangle
	 * @param b the second surface, three vertices per triangle
	 * @param op 0 for the intersection, 3 for the union
	 * @param merge joins the kept triangles into the result
	 */
	public void combineSurface(TriangleArray a, TriangleArray b, int op, SimpleMerge merge) {
		if (op != INTERSECTION && op != UNION) {
			throw new IllegalArgumentException("Unsupported operation " + op + " (0 = intersection, 3 = union)");
		}
		List<Point3f[]> trianglesA = readTriangles(a);
		List<Point3f[]> trianglesB = readTriangles(b);
		boolean keepInside = op == INTERSECTION;

		List<Point3f[]> kept = new ArrayList<Point3f[]>();
		keep(trianglesA, new Surface(trianglesB), keepInside, kept);
		keep(trianglesB, new Surface(trianglesA), keepInside, kept);
		result = merge.merge(kept);
	}

	/**
	 * The surface built by the last combineSurface() call, or null if no triangle was kept (or no
	 * operation has run yet).
	 */
	public TriangleArray getResultingSurface() {
		return result;
	}

	private static void keep(List<Point3f[]> triangles, Surface other, boolean keepInside, List<Point3f[]> kept) {
		for (Point3f[] t : triangles) {
			Point3f centre = new Point3f();
			centre.add(t[0], t[1]);
			centre.add(t[2]);
			centre.scale(1f / 3f);
			if (other.contains(centre) == keepInside) {
				kept.add(t);
			}
		}
	}

	private static List<Point3f[]> readTriangles(TriangleArray array) {
		List<Point3f[]> triangles = new ArrayList<Point3f[]>();
		if (array == null) {
			return triangles;
		}
		int n = array.getVertexCount() / 3 * 3;
		for (int i = 0; i < n; i += 3) {
			Point3f[] t = new Point3f[] {new Point3f(), new Point3f(), new Point3f()};
			for (int k = 0; k < 3; k++) {
				array.getCoordinate(i + k, t[k]);
			}
			triangles.add(t);
		}
		return triangles;
	}

	/** A closed surface with its bounding box, for inside tests. */
	private static class Surface {
		private final List<Trianglef> triangles = new ArrayList<Trianglef>();
		private final float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
		private final float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		private final float rayLength;

		Surface(List<Point3f[]> corners) {
			for (Point3f[] t : corners) {
				triangles.add(new Trianglef(t[0], t[1], t[2]));
				for (Point3f p : t) {
					float[] c = {p.x, p.y, p.z};
					for (int d = 0; d < 3; d++) {
						min[d] = Math.min(min[d], c[d]);
						max[d] = Math.max(max[d], c[d]);
					}
				}
			}
			float diag = 0f;
			for (int d = 0; d < 3 && !triangles.isEmpty(); d++) {
				diag += (max[d] - min[d]) * (max[d] - min[d]);
			}
			// long enough to leave the bounding box from any point inside it
			rayLength = 2f * (float) Math.sqrt(diag) + 1f;
		}

		boolean contains(Point3f p) {
			if (triangles.isEmpty()
					|| p.x < min[0] || p.x > max[0]
					|| p.y < min[1] || p.y > max[1]
					|| p.z < min[2] || p.z > max[2]) {
				return false;
			}
			int insideVotes = 0;
			for (float[] r : RAYS) {
				Point3f end = new Point3f(p.x + r[0] * rayLength, p.y + r[1] * rayLength, p.z + r[2] * rayLength);
				Linef ray = new Linef(p, end);
				int crossings = 0;
				for (Trianglef t : triangles) {
					if (t.intersection(ray, 0f, 0f) != null) {
						crossings++;
					}
				}
				if (crossings % 2 == 1) {
					insideVotes++;
				}
			}
			return insideVotes >= 2;
		}
	}
}
