/*
 * Measures the rotation that turns the direction of one entity's centroid, taken as a vector from
 * the origin, onto the direction of the other's. It stores that rotation as three Cardan angles
 * through the inherited setResult.
 */
package dfki.km.medico.srdb.datatypes.measures;

import dfki.km.medico.srdb.datatypes.SpatialEntity;

import org.apache.commons.math.geometry.CardanEulerSingularityException;
import org.apache.commons.math.geometry.Rotation;
import org.apache.commons.math.geometry.RotationOrder;
import org.apache.commons.math.geometry.Vector3D;
import org.apache.log4j.Logger;

/**
 * Calculates the angle between two spatialentities based on their centroids. 
 *
 */
public class AngularCentroidMeasure extends AbstractAngularMeasure {

	private static final Logger logger = Logger.getLogger(AngularCentroidMeasure.class);
	

	@Override
	public void compute(SpatialEntity e1, SpatialEntity e2) {
		
		Vector3D o1Centroid = new Vector3D(e1.getCentroid().x, e1.getCentroid().y, e1.getCentroid().z);
		Vector3D o2Centroid = new Vector3D(e2.getCentroid().x, e2.getCentroid().y, e2.getCentroid().z);
		// Commons Math builds the rotation that carries the direction of the first vector onto the
		// direction of the second, so only the directions of the centroids count, not their
		// lengths.
		Rotation r = new Rotation(o1Centroid, o2Centroid);
		
		try {
			
			// Yields a double[3] of angles about X, then Y, then Z.
			this.setResult( r.getAngles(RotationOrder.XYZ));
		
		} catch (CardanEulerSingularityException e) {
			
			// On a singularity setResult is never called, so the result keeps whatever it held
			// before.
			logger.warn("Could not determine angles for the rotation of centroids of: " + e1 + " and " + e2);
		}
		
		//test direction
		logger.debug("Is the endpoint equal to the starting point: "+(r.applyTo(o1Centroid).equals(o2Centroid)));
	}
}
