/*
 * Computes how much of the first entity is covered by the second: the result holds the
 * intersection volume in [0] and the first entity's volume in [1]. Intersection volumes are shared
 * through InclusionCash, so a cache hit skips computeIntersectionEntity. Every computed pair is
 * cached, with empty intersections stored as 0.0.
 */
package dfki.km.medico.srdb.datatypes.measures;

import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;

/**
 * This class is a feature function to AbstractMeasure
 * It computes the intersection of two SpatialEntity.
 * <br/>It returns a double[2]: [0] will be the intersection volume, [1] will be the volume of the first entity.
 * 
 * 
 */
public class InclusionMeasure extends AbstractMeasure<double[]> {
	/**
	 * Constructor
	 */
	public InclusionMeasure(){
		// Swapping the entities changes the result, since [1] holds only the first entity's
		// volume.
		symmetric = false;
	}

	/** {@inheritDoc} */
	@Override
	public void compute(final SpatialEntity object, final SpatialEntity object2, final SRDBVolume volume) {
		final double[] arr = create();
				
		if(object instanceof Point3D && !(object instanceof Point3D)) {
			setResult(arr);
			return;
		}
		
		//entity has volume, we don't need to check for null entities
		arr[1] = object.getVolume();
		// The result is published with the first entity's volume before the intersection is known,
		// then set again with the same array once [0] is filled.
		setResult(arr);
		
		//cash lookup
		if(InclusionCash.getIntersectionVolume(object.getAnatomicalEntity(), object2.getAnatomicalEntity(), volume.getId()) != null){
			arr[0] = InclusionCash.getIntersectionVolume(object.getAnatomicalEntity(), object2.getAnatomicalEntity(), volume.getId());
			setResult(arr);
		}
		else {
			//compute new intersection if not done before
			SpatialEntity spentity = object.computeIntersectionEntity(object2);
			
			// A null intersection entity leaves [0] at 0.0, and 0.0 is cached for the pair.
			if(spentity != null) {
				//add result in the static cash
				InclusionCash.addIntersectionVolume(object.getAnatomicalEntity(), object2.getAnatomicalEntity(), volume.getId(), spentity.getVolume());
				arr[0] = spentity.getVolume();
				setResult(arr);
			}
			else {
				InclusionCash.addIntersectionVolume(object.getAnatomicalEntity(), object2.getAnatomicalEntity(), volume.getId(), 0.0);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public double[] create() {
		return new double[] { 0.0, 0.0 };
	}
}
