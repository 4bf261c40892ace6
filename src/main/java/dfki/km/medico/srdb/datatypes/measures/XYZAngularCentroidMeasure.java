/*
 * Treats each entity's centroid as a vector from the origin and finds the rotation that turns the
 * first onto the direction of the second. The rotation's Cardan angles in XYZ order are reported
 * as a three-element array.
 */
package dfki.km.medico.srdb.datatypes.measures;

import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;

import org.apache.commons.math.geometry.CardanEulerSingularityException;
import org.apache.commons.math.geometry.Rotation;
import org.apache.commons.math.geometry.RotationOrder;
import org.apache.commons.math.geometry.Vector3D;
import org.apache.log4j.Logger;

public class XYZAngularCentroidMeasure extends AbstractAngularMeasure<double[]> {
	
	/** {@link Logger} for this class */
	private static final Logger logger = Logger.getLogger(XYZAngularCentroidMeasure.class);

	
	@Override
	public void compute(final SpatialEntity object, final SpatialEntity object2, final SRDBVolume volume) {
		final Vector3D v1 = new Vector3D(object.getCentroid().x, object.getCentroid().y, object.getCentroid().z);
		final Vector3D v2 = new Vector3D(object2.getCentroid().x, object2.getCentroid().y, object2.getCentroid().z);
		
		// Because the centroids are position vectors, the angles depend on where the origin lies,
		// not only on the offset between the centroids.
		final Rotation rotation = new Rotation(v1, v2);
		try {
		setResult(rotation.getAngles(RotationOrder.XYZ));
		}
		catch (CardanEulerSingularityException e) {
			// At a Cardan singularity no result is set, so getResult keeps its earlier value,
			// which is null on a fresh instance.
			logger.warn("Could not determine angles for the rotation of centroids of: " + object + " and " + object2);
		}
		// applyTo keeps the length of v1, so this debug check only reports true when both
		// centroids have the same length.
		logger.debug("Is the endpoint equal to the starting point: " + rotation.applyTo(v1).equals(v2));
	}

	@Override
	public double[] create() {
		return new double[3];
	}
}
