/*
 * Measures the translation between two entities as the centroid of the second minus the centroid
 * of the first, one component per axis, and logs the pair with the result at debug level.
 */
package dfki.km.medico.srdb.datatypes.measures;

import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

public class TranslationCentroidMeasure extends AbstractMeasure<double[]> {

	/** The {@link Logger} */
	protected static final Logger logger = Logger.getLogger(TranslationCentroidMeasure.class);

	/** {@inheritDoc} */
	@Override
	public void compute(final SpatialEntity object, final SpatialEntity object2, final SRDBVolume volume) {
		final double[] translations = create();
		/* Load Points */
		final Point3f p1 = object.getCentroid();
		final Point3f p2 = object2.getCentroid();

		/* Apply measure */
		translations[0] = p2.x - p1.x;
		translations[1] = p2.y - p1.y;
		translations[2] = p2.z - p1.z;
		setResult(translations);

		try {
			logger.debug(object.getImageAcquisitionID() + "#" + new URI(object.getAnatomicalEntity()).getFragment() + " - " + object2.getImageAcquisitionID()
					+ "#" + new URI(object2.getAnatomicalEntity()).getFragment() + "\n Distance: " + Arrays.toString(translations));
		}
		catch (URISyntaxException e) {
			// A malformed anatomical entity URI only affects the log line; the result is already
			// set.
			logger.info(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public double[] create() {
		return new double[3];
	}
}
