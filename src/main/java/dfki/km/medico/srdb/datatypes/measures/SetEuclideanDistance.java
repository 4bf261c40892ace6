/*
 * Gathers the distinct distances between every point of the first entity and every point of the
 * second, truncated to two decimals and kept in ascending order. Duplicates collapse, so the set
 * size shows how many different distances occur, not how many pairs were measured.
 */
package dfki.km.medico.srdb.datatypes.measures;

import com.google.common.collect.Sets;

import dfki.km.medico.srdb.app.InconsistentSRDBException;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;

import java.util.SortedSet;

import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

public class SetEuclideanDistance extends AbstractMeasure<SortedSet<Double>> {
	
	/**
	 * Constructor
	 */
	public SetEuclideanDistance() {
		this.symmetric = true;
	}

	/** The {@link Logger} for this class */
	private static final Logger logger = Logger.getLogger(SetEuclideanDistance.class);

	/** {@inheritDoc} */
	@Override
	public void compute(final SpatialEntity object, final SpatialEntity object2, SRDBVolume volume) {

		Double dist = 0.0d;
		SortedSet<Double> set = Sets.newTreeSet();
		try {
			for (final Point3f p1 : object.getPoints()) {
				for (final Point3f p2 : object2.getPoints()) {
					// Truncates toward zero, so 2.719 gives 271 and then 2.71, and distances that
					// differ only after the second decimal count as one.
					dist = new Double((int)(p1.distance(p2)*100));
					dist = dist /100;
					set.add(dist);
				}
			}
		}
		catch (InconsistentSRDBException e) {
			logger.error(e);
			setResult(null);
			return;
		}
		catch (NullPointerException e) {
			logger.error(e);
			setResult(null);
			return;
		}
		setResult(set);
	}

	/** {@inheritDoc} */
	@Override
	public SortedSet<Double> create() {
		return Sets.newTreeSet();
	}
}
