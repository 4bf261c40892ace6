/*
 * Provides the shared angle computation for angular measures. The direction from one point to
 * another is scaled to unit length and reduced to two signed angles: one in the xy plane, measured
 * against +x, and one in the xz plane, measured against a reference along the x axis. Subclasses
 * implement compute and pass centroids or point pairs through computeZYAngles. The constructor
 * marks every such measure as symmetric.
 */
package dfki.km.medico.srdb.datatypes.measures;

import javax.vecmath.Point3f;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;

public abstract class AbstractAngularMeasure<T> extends AbstractMeasure<T> {

	private static final Logger logger = Logger.getLogger(AbstractAngularMeasure.class);

	public AbstractAngularMeasure() {
		// Subclasses inherit this flag unless their own constructor changes it.
		symmetric = true;
	}

	/**
	 * <p>
	 * Computes Angles of the vector denoted by the two points with the coordinate systems in order to use them as a measure.<br/>
	 * Note: Only two angles are computed, <b>not</b> all three.
	 * </p>
	 *
	 * @param p1 {@link Point3f}
	 * @param p2 {@link Point3f}
	 * @return <code>double[0]</code> - signed angle of the xy projection to the x axis, <code>double[1]</code> - signed angle of the xz projection to the x axis
	 */
	public double[] computeZYAngles(final Point3f p1, final Point3f p2) {
		//1. Compute angle of the x,y projection
		final double angles[] = { 0, 0 };
		final Vector3d vector = new Vector3d();
		// Direction from p1 to p2, scaled to unit length so the angles do not depend on the
		// distance between the points; equal points leave the zero vector, and both angles 0.
		vector.sub(new Vector3d(p2), new Vector3d(p1));
		if (vector.length() != 0) {
			vector.normalize();
		}
		Vector2d v1 = new Vector2d(vector.x, vector.y);
		final Vector2d v2 = new Vector2d(1, 0);
		// The angle stays 0 when the projection already points along +x or has zero length, since
		// a zero-length vector has no direction.
		if (!v1.equals(v2) && v1.length() != 0) {

			v1.normalize();
			angles[0] = v2.angle(v1);
			// Vector2d.angle returns only 0..pi, so the sign is taken from the y component; for
			// example a direction of (0, -1, 0) gives -pi/2.
			if (v1.y < 0.0) {
				angles[0] = angles[0] * -1;
			}
		}
		// The reference for the xz angle becomes the unit x direction of the vector, (1,0) or
		// (-1,0), and falls back to (1,0) when x is zero; a negative x therefore measures the xz
		// angle from -x.
		if (v1.length() != 0) {
			v2.x = vector.x;
			v2.y = 0;
			if (v2.length() != 0) {
				v2.normalize();
			}
			else {
				v2.x = 1;
			}
		}
		//2. Compute angle of the x,z projection
		v1.x = vector.x;
		v1.y = vector.z;
		if (!v1.equals(v2) && v1.length() != 0) {

			v1.normalize();
			angles[1] = v2.angle(v1);
			// v1.y now holds the z component, so the xz angle is signed by z.
			if (v1.y < 0.0) {
				angles[1] = angles[1] * -1;
			}
		}
		// NaN angles are only logged; the array is returned as it is.
		if (Double.isNaN(angles[0]) || Double.isNaN(angles[1])) {
			logger.error("one of the angles is NaN, Parameters: " + p1.toString() + " and " + p2.toString());
		}
		return angles;
	}
}
