package dfki.km.medico.srdb.app;

import dfki.km.medico.srdb.datatypes.SpatialEntity;

import java.util.List;

/**
 * SpatialEntitySRDBInterface represents the interface-level access
 * to the SpatialEntity Registry and Discovery brokerage. 
 *
 *
 */
public interface SpatialEntitySRDBInterface {
	
	/**
	 * Add the SpatialEntity to the registry
	 * @param se
	 */
	void add(SpatialEntity se);
	
	/**
	 * Add a list of spatial entities
	 * @param ses
	 */
	void add(List<SpatialEntity> ses);

	/**
	 * Determine the nearest spatial object for the given point
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
    SpatialEntity getNearest(float x, float y, float z);

    /**
     * Determine the nearest object conatined within the range of 
     * the given maxDistance
     * @param x
     * @param y
     * @param z
     * @param distance
     * @return
     */
    SpatialEntity getNearestWithinDistance(float x, float y, float z, float distance);
	
    /**
     * Determine all spatial objects which are contained within the 
     * range of the given distance to the given point
     * @param x
     * @param y
     * @param z
     * @param distance
     * @return
     */
    List<SpatialEntity> getAllWithinDistance(float x, float y, float z, float distance);

	/**
	 * the count of registered spatial objects
	 * @return
	 */
	int size();

	/**
	 * clears the SRDB
	 */
	void clear();

	/**
	 * Remove a single spatial entity by using the unique identifier for the 
	 * given type e.g. dfki.km.medico...#SpatialEntity 
	 * 
	 * @param type
	 * @param uniqueId
	 */
	void delete(String type, String uniqueId);

	String toString();
	
	List<SpatialEntity> getAll();

}
