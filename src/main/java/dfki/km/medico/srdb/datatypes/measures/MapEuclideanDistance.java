/*
 * Collects the distances from every point of the first entity to every point of the second,
 * truncated to two decimals, in a multimap keyed by the first point's coordinates. Keys are
 * ordered by PNormComparator. Each key's distances form a sorted set, so equal truncated distances
 * from one point appear once.
 */
package dfki.km.medico.srdb.datatypes.measures;

import com.google.common.collect.SortedSetMultimap;
import com.google.common.collect.TreeMultimap;

import dfki.km.medico.srdb.app.InconsistentSRDBException;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;
import dfki.km.medico.srdb.util.PNormComparator;

import java.util.Comparator;

import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

public class MapEuclideanDistance extends AbstractMeasure<SortedSetMultimap<Float[], Double>> {
	
	/**
	 * Constructor
	 */
	public MapEuclideanDistance() {
		this.symmetric = true;
	}

	/** The {@link Logger} for this class */
	private static final Logger logger = Logger.getLogger(MapEuclideanDistance.class);

	/** {@inheritDoc} */
	@Override
	public void compute(final SpatialEntity object, final SpatialEntity object2, SRDBVolume volume) {

		final SortedSetMultimap<Float[], Double> map = create();
		Double dist = 0.0d;
		try {
			for (final Point3f p1 : object.getPoints()) {
				for (final Point3f p2 : object2.getPoints()) {
					// The int cast truncates toward zero rather than rounding: 3.14159 becomes 314
					// and then 3.14.
					dist = new Double((int)(p1.distance(p2)*100));
					dist = dist /100;
					// A new key array is built per pair; TreeMultimap places keys by the
					// comparator, so arrays it treats as equal share one entry.
					map.put(new Float[] { p1.x, p1.y, p1.z }, dist);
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
		setResult(map);
	}

	/** {@inheritDoc} */
	@Override
	public SortedSetMultimap<Float[], Double> create() {
		return TreeMultimap.create(new PNormComparator<Float>(), new Comparator<Double>() {
			@Override
			public int compare(Double o1, Double o2) {
				return o1.compareTo(o2);
			}
		});
	}
}
