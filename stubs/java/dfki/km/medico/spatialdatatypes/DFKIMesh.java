/*
 * Stand-in for the DFKIMesh class of the maker's spatial data types code base (not published in
 * any Maven registry): a triangle mesh as a point list and a triangle index with three point
 * indices per triangle.
 */
package dfki.km.medico.spatialdatatypes;

import javax.vecmath.Point3f;

public class DFKIMesh {

	private final Point3f[] points;
	private final int[] triangles;

	/**
	 * @param points the mesh points
	 * @param triangles three indices into points per triangle
	 */
	public DFKIMesh(Point3f[] points, int[] triangles) {
		if (triangles.length % 3 != 0) {
			throw new IllegalArgumentException("Triangle index length " + triangles.length + " is not a multiple of 3");
		}
		for (int i : triangles) {
			if (i < 0 || i >= points.length) {
				throw new IllegalArgumentException("Triangle index " + i + " outside [0," + points.length + "[");
			}
		}
		this.points = points;
		this.triangles = triangles;
	}

	public Point3f[] getParsedPoints() {
		return points;
	}

	public int[] getTriangles() {
		return triangles;
	}
}
