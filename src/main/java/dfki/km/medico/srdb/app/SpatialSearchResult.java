/*
 * Pairs a found entity with its distance from the query point and the difference vector, from
 * which a SpatialDirection is computed once at construction. Results order by distance alone,
 * which both the nearest-hit merging in SRDBEndpoint and the sorting in SpatialSearchResultList
 * rely on.
 */
package dfki.km.medico.srdb.app;

import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.gui.shared.SpatialDirection;

import java.util.Vector;

import javax.vecmath.Vector3f;

/**
 *         A single result of a spatial search: the entity, its distance
 *         and its direction.
 *  
 */

public class SpatialSearchResult implements Comparable<SpatialSearchResult> {
	
	private float distance;
	private SpatialEntity spatialEntity;
    private SpatialDirection spatialDirection;
    private Vector3f differenceVector;
	
	public SpatialSearchResult(float distance, SpatialEntity spatialEntity, Vector3f differenceVector) {
		setDistance(distance);
		setSpatialEntity(spatialEntity);
        this.differenceVector = differenceVector;
        // The direction is computed only here; setDifferenceVector does not recompute it, so
        // getTableRow keeps the direction from construction.
        spatialDirection = new SpatialDirection(differenceVector);
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public float getDistance() {
		return distance;
	}
	public void setSpatialEntity(SpatialEntity spatialEntity) {
		this.spatialEntity = spatialEntity;
	}
	public SpatialEntity getSpatialEntity() {
		return spatialEntity;
	}

	@Override
	public int compareTo(SpatialSearchResult otherSpatialSearchResult) {
		if (this.distance < otherSpatialSearchResult.getDistance()) {
			return -1;
		} else {
			if (this.distance == otherSpatialSearchResult.getDistance()) {
				return 0;
			}
			return 1;
		}
	}
	/**
	 * The row starts with the distance and the direction text, followed by the entity's own cells.
	 */
	public Object[] getTableRow() {
		Vector<Object> resultVector = new Vector<Object>();
		resultVector.add(distance);
        resultVector.add(spatialDirection.toString());
		for (Object o : spatialEntity.getTableRow()) {
			resultVector.add(o);
		}
		return resultVector.toArray();
	}
    public void setDifferenceVector(Vector3f differenceVector) {
        this.differenceVector = differenceVector;
    }
    public Vector3f getDifferenceVector() {
        return differenceVector;
    }

}
