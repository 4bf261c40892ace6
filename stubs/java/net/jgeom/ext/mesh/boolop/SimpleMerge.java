/*
 * Stand-in for the SimpleMerge strategy of the jgeom mesh boolean operations (not served by any
 * Maven registry): joins the triangles kept from both surfaces into one triangle array as they
 * are, without welding shared vertices.
 */
package net.jgeom.ext.mesh.boolop;

import java.util.List;

import javax.media.j3d.GeometryArray;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class SimpleMerge {

	/**
	 * Builds a triangle array (coordinates and face normals) from the given triangles, each an
	 * array of three corners.
	 *
	 * @return the array, or null for no triangles (a TriangleArray cannot be empty)
	 */
	public TriangleArray merge(List<Point3f[]> triangles) {
		if (triangles.isEmpty()) {
			return null;
		}
		TriangleArray result = new TriangleArray(triangles.size() * 3,
				GeometryArray.COORDINATES | GeometryArray.NORMALS);
		int v = 0;
		Vector3f e1 = new Vector3f();
		Vector3f e2 = new Vector3f();
		Vector3f normal = new Vector3f();
		for (Point3f[] t : triangles) {
			e1.sub(t[1], t[0]);
			e2.sub(t[2], t[0]);
			normal.cross(e1, e2);
			if (normal.lengthSquared() > 0f) {
				normal.normalize();
			}
			for (int k = 0; k < 3; k++) {
				result.setCoordinate(v, t[k]);
				result.setNormal(v, normal);
				v++;
			}
		}
		return result;
	}
}
