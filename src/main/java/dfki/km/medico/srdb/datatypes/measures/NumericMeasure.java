package dfki.km.medico.srdb.datatypes.measures;

import dfki.km.medico.srdb.datatypes.SpatialEntity;

/**
 * Interface for number based measures.
 *
 */
public interface NumericMeasure<T extends Number> extends Measure<T> {
	
	/**
	 * Computes the measure between two spatial entities for three plains.
	 * First plain represents the X axes, second the Y axes and the third
	 * Z axes.
	 * 
	 * @param e1 {@link SpatialEntity} number 1
	 * @param e2 {@link SpatialEntity} number 2
	 * @return Result value for each axes.
	 */
	public T[] computeForEachAxes(SpatialEntity e1, SpatialEntity e2);
}
