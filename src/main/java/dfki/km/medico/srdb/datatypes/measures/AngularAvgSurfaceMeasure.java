/*
 * Averages rotation angles over every pairing of the two entities' points. For each pair, a
 * Commons Math Rotation that turns the first point's position vector onto the second is built. Its
 * XYZ Cardan angles are added to running sums. Each sum is then divided by the number of pairs
 * whose angles could be determined, giving a three-element array of mean angles.
 */
package dfki.km.medico.srdb.datatypes.measures;

import dfki.km.medico.srdb.app.InconsistentSRDBException;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;

import javax.vecmath.Point3f;

import org.apache.commons.math.geometry.CardanEulerSingularityException;
import org.apache.commons.math.geometry.Rotation;
import org.apache.commons.math.geometry.RotationOrder;
import org.apache.commons.math.geometry.Vector3D;
import org.apache.log4j.Logger;

public class AngularAvgSurfaceMeasure extends AbstractAngularMeasure<double[]> {

	/** The {@link Logger} */
	private static final Logger logger = Logger.getLogger(AngularAvgSurfaceMeasure.class);

	/**
	 * Adds the given angles element-wise to the sum.
	 */
	private void addAngles(double[] angleSum, double[] angles) {
		// Runs over angleSum's length, so angles must have at least as many entries; the XYZ angle
		// arrays have three.
		for (int i = 0; i < angleSum.length; i++) {
			angleSum[i] += angles[i];
		}
	}

	/** {@inheritDoc} */
	@Override
	public void compute(final SpatialEntity object, final SpatialEntity object2, final SRDBVolume volume) {
		Point3f[] points1 = null;
		Point3f[] points2 = null;

		try {
			points1 = object.getPoints();
			points2 = object2.getPoints();
		}
		catch (InconsistentSRDBException e) {
			logger.error(e);
			// When the points cannot be loaded, the result is an all-zero array of three angles.
			setResult(new double[3]);
			return;
		}

		double[] angles = new double[3];
		double divisor = 0.0d;
		for (Point3f p1 : points1) {
			for (Point3f p2 : points2) {
				Rotation rotation = new Rotation(new Vector3D(p1.x, p1.y, p1.z), new Vector3D(p2.x, p2.y, p2.z));

				try {
					double[] currentAngles = rotation.getAngles(RotationOrder.XYZ);
					addAngles(angles, currentAngles);
					// Counts only pairs whose angles were added, so singular rotations are left
					// out of the mean; for example, sums of 0.4 from two usable pairs give 0.2.
					divisor++;
				}
				catch (CardanEulerSingularityException e) {
					// Pairs at a Cardan singularity are skipped with a warning and add nothing to
					// the sums.
					logger.warn("Could not determine angles for the rotation of centroids of: " + object + " and " + object2);
				}

			}
		}
		angles[0] = angles[0] / divisor;
		angles[1] = angles[1] / divisor;
		angles[2] = angles[2] / divisor;
		setResult(angles);
	}

	/** {@inheritDoc} */
	@Override
	public double[] create() {
		return new double[2];
	}
}
