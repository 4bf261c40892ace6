/*
 * Reduces the direction from the first entity's centroid to the second's to the signed xy and xz
 * angles given by computeZYAngles.
 */
package dfki.km.medico.srdb.datatypes.measures;

import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;

import javax.vecmath.Point3f;

public class ZYAngularPointMeasure extends AngularPointMeasure {

	@Override
	public void compute(final SpatialEntity object, final SpatialEntity object2, final SRDBVolume volume) {

		final Point3f p1 = object.getCentroid();
		final Point3f p2 = object2.getCentroid();

		// The array returned by computeZYAngles is stored as the result directly.
		setResult(computeZYAngles(p1, p2));
	}

	@Override
	public double[] create() {
		return new double[2];
	}
}
