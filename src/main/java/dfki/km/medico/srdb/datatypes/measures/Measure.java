package dfki.km.medico.srdb.datatypes.measures;

import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;

/**
 * Measure interface, defining the basic methods for a measure.
 * 
 * 
 * @param <T> the result type of the measure
 */
public interface Measure<T> {

	/**
	 * @return the result of the measure
	 */
	public T getResult();
	
	/**
	 * Computes the measure
	 * @param object {@link SpatialEntity}
	 * @param object2 {@link SpatialEntity}
	 * @param volume {@link SRDBVolume}
	 */
	public void compute(final SpatialEntity object, final SpatialEntity object2, final SRDBVolume volume);
	
	/**
	 * @return an object of type <code>T</code> with default values
	 */
	public T create();

	/**
	 * @return Returns true if the measure for the pair(a, b) is the same for pair(b, a)
	 */
	public boolean isSymmetric();

}
