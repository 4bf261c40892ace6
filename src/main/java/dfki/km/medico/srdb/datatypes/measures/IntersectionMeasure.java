/*
 * Intersects two spatial entities and reports the intersection volume together with both entities'
 * own volumes, so the overlap can be related to either entity.
 */
package dfki.km.medico.srdb.datatypes.measures;

import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;

/**
 * 
 * 
 * This class is a feature function to AbstractMeasure.
 * It computes the intersection of two SpatialEntity.
 * <br/>It returns a double[3]: [0] will be the volume intersection, [1] will be the volume of the first entity, [2] will be the volume of the second entity<br/>
 * 
 */
public class IntersectionMeasure extends AbstractMeasure<double[]> {

	/**
	 * Constructor
	 */
	public IntersectionMeasure(){
		this.symmetric = true;
	}
	
	/** {@inheritDoc} */
	@Override
	public void compute(final SpatialEntity object, final SpatialEntity object2, final SRDBVolume volume) {
		final double[] arr = create();	
			
		//entity has volume, we don't need to check for null entities
		arr[1] = object.getVolume();
		arr[2] = object2.getVolume();
		// The result is set before the intersection is computed, so an empty intersection still
		// yields both volumes with [0] at 0.0.
		setResult(arr);

		//compute the intersection
		SpatialEntity spentity = object.computeIntersectionEntity(object2);
		// A null intersection entity means no overlap; the array already holds 0.0 for it.
		if(spentity != null) {
			arr[0] = spentity.getVolume();
			setResult(arr);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public double[] create() {
		return new double[] { 0.0, 0.0, 0.0 };
	}
}
