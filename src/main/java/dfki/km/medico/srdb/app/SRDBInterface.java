/*
 * Contract for a store of spatial entities. It covers adding, updating and deleting entities,
 * queries around a point (x, y, z) for the nearest entity, the n nearest, entities within a
 * distance, and entities on a horizontal slice, each optionally limited to one image acquisition,
 * plus counts, consistency checks and duplicate search.
 */
package dfki.km.medico.srdb.app;

import dfki.km.medico.srdb.datatypes.SpatialEntity;

import java.util.List;

/**
 *         Operations of a spatial relation database holding spatial entities.
 *         
 */
public interface SRDBInterface {

	public void add(SpatialEntity spatialEntity);

	public void add(List<SpatialEntity> list);

	public SpatialSearchResult getNearest(float x, float y, float z);

	public SpatialSearchResult getNearest(float x, float y, float z, String imageAcquisitionID);
	
	/**
	 * Unlike getNearest, this query always carries an acquisition filter.
	 */
	public SpatialSearchResultList getNearestN(float x, float y, float z, int n, String imageAcquisitionID);
	
	public SpatialSearchResult getNearestWithinDistance(float x, float y, float z, float dmax);

	public SpatialSearchResult getNearestWithinDistance(float x, float y, float z, float dmax, String imageAcquisitionID);

	public SpatialSearchResultList getAllWithinDistance(float x, float y, float z, float dmax);

	public int size();
	
	public int size(String anatomicalEntity, String imageAcquisitionID);

	public void clear();

	public void delete(String anatomicalEntity, String imageAcquisitionID);

	public String toString();
	
	/**
	 * The type is a numeric code such as Point3D.type or Mesh.type; SRDBEndpoint returns null for
	 * any other code.
	 */
	public SpatialEntity get(int type, long id);

	public List<SpatialEntity> getAll();
	
	public List<SpatialEntity> getAll(String anatomicalEntity, String imageAcquisitionID);

	public int checkConsistency();

	public void fixConsistency();
	
	public SpatialSearchResultList getEntitiesOnHorizontalSlice(float x, float y, float z, float delta, String imageAcquisitionID);

	/**
	 * n caps the number of results; SRDBEndpoint keeps the n smallest distances from the merged
	 * answers.
	 */
	public SpatialSearchResultList getEntitiesOnHorizontalSlice(float x, float y, float z, float delta, String imageAcquisitionID, int n);

	public List<SpatialEntity> findDuplicates();

	public void delete(SpatialEntity s);

	public void update(SpatialEntity s);
}
