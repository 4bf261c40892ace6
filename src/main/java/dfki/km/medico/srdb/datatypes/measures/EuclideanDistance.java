/*
 * Gives the straight-line distance between two 3D points. Only the Point3f overload computes
 * anything, and its value is returned rather than stored.
 */
package dfki.km.medico.srdb.datatypes.measures;

import dfki.km.medico.srdb.datatypes.SpatialEntity;

import javax.vecmath.Point3f;

/**
 * Computes the euclidean distance between two 3D points.
 *
 */
public class EuclideanDistance implements NumericMeasure<Float> {

	@Override
	public void compute(SpatialEntity e1, SpatialEntity e2) {
		// nothing to do. has no environment for this method
	}

	@Override
	public Float[] computeForEachAxes(SpatialEntity e1, SpatialEntity e2) {
		return null;
	}
	
	public Float compute(Point3f p1, Point3f p2) {
		
		// Example: (0,0,0) and (3,4,0) give sqrt(9 + 16 + 0) = 5.
		return new Float(Math.sqrt(Math.pow((p1.x - p2.x), 2) + Math.pow((p1.y - p2.y), 2) + Math.pow((p1.z - p2.z), 2)));
	}

	@Override
	public Float getResult() {
		// The Point3f compute never stores its value, so there is nothing kept here to return.
		return null;
	}
}
