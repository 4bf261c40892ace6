/*
 * Contract shared by points and meshes: identity (id, anatomical entity, image acquisition), shape
 * queries (points, inverted points, bounding box, center, centroid, volume, distance) and
 * operations on two entities (intersection, union). Because it extends DataObject and MBRObject,
 * entities can be placed in the MBR-based structures of that library, and because it is
 * Serializable they can be serialized. Intersection is overloaded per concrete type:
 * SpatialEntityBase routes the SpatialEntity overload to the Point3D or Mesh overload by runtime
 * type, and Point3D hands point–mesh work to Mesh. compareTo promises only that 0 means equal, so
 * it must not be used for sorting.
 */
package dfki.km.medico.srdb.datatypes;

import de.lmu.ifi.dbs.dm.data.DataObject;
import de.lmu.ifi.dbs.utilities.roi.MBRObject;

import dfki.km.medico.srdb.app.InconsistentSRDBException;

import java.io.Serializable;

import javax.media.j3d.BoundingBox;
import javax.vecmath.Point3f;

/**
 * Interface for spatial entities like meshes or points to combine them in a
 * polymorphic fashion.
 */
public interface SpatialEntity extends Comparable<SpatialEntity>, DataObject, MBRObject, Serializable {

	/**
	 * Compares two entities and returns 0 if they are equal. Different return values
	 * do not have to mean inequality.
	 * 
	 * @param otherEntity entity for comparison
	 * @return 0 if equal,!=0 different
	 */
	public int compareTo(SpatialEntity otherEntity);

	/**
	 * Computes and creates new {@link SpatialEntity} objects describing the
	 * intersection of two {@link SpatialEntity} objects; this may be necessary
	 * in case the entities do not intersect because of different
	 * MedicoEntityObjectTypes containing the same points, or in the case of
	 * them intersecting; in this case, two new {@link SpatialEntity} objects
	 * are generated, both describing a part of the original.
	 * 
	 * @param entity entity to intersect
	 * @return intersecting spatial entity
	 */
	public SpatialEntity computeIntersectionEntity(Mesh entity);

	/**
	 * Computes a {@link SpatialEntity} which corresponds to the intersection of
	 * two {@link SpatialEntity} objects and returns this intersection entity.
	 * 
	 * @param entity entity to intersect
	 * @return intersecting spatial entity
	 */
	public SpatialEntity computeIntersectionEntity(Point3D entity);

	/**
	 * Computes a {@link SpatialEntity} which corresponds to the intersection of
	 * two {@link SpatialEntity} objects and returns this intersection entity.
	 * 
	 * @param entity entity to intersect
	 * @return intersecting spatial entity
	 */
	public SpatialEntity computeIntersectionEntity(SpatialEntity entity);

	/**
	 * Computes the union of two {@link SpatialEntity} objects and returns this
	 * union in a {@link Mesh} object.
	 * 
	 * @param entity entity to unify with
	 * @return new mesh object
	 */
	public Mesh computeUnifiedMesh(Mesh entity);

	/**
	 * Returns the distance to the specified point.
	 * 
	 * @param x x value
	 * @param y y value
	 * @param z z value
	 * @return distance between this and end point
	 */
	public float distanceTo(double x, double y, double z);

	/**
	 * Returns the distance to the specified point.
	 * 
	 * @param x x value
	 * @param y y value
	 * @param z z value
	 * @return distance between this and end point
	 */
	public float distanceTo(float x, float y, float z);

	/**
	 * Returns the distance to the specified point.
	 * 
	 * @param x x value
	 * @param y y value
	 * @param z z value
	 * @return distance between this and end point
	 */
	public float distanceTo(int x, int y, int z);

	/**
	 * Returns the name of the anatomical entity represented by this SpatialEntity.
	 * 
	 * @return anatomical entity of this mesh
	 */
	public String getAnatomicalEntity();

	/**
	 * Returns the bounding box of this SpatialEntity.
	 * 
	 * @return bounding box
	 */
	public BoundingBox getBoundingBox();

	/**
	 * Point3D returns its own coordinates as a new Point3f, and its getCentroid delegates here.
	 */
	public Point3f getCenter();

	/**
	 * Return the centroid of this spatial entity.
	 * 
	 * @return the centroid.
	 */
	public Point3f getCentroid();

	/**
	 * Returns the ID of this SpatialEntity.
	 * 
	 * @return ID of this entity
	 */
	public long getId();

	/**
	 * Returns the image that this SpatialEntity is contained in.
	 * 
	 * @return image of this mesh to which this SpatialEntity belongs
	 */
	public String getImageAcquisitionID();

	/**
	 * Returns the inverted points of this SpatialEntity as Point3f array.
	 * 
	 * @return the points
	 */
	public Point3f[] getInvertedPoints() throws InconsistentSRDBException;

	/**
	 * Returns the points of this SpatialEntity as Point3f array.
	 * 
	 * @return the points
	 * @throws InconsistentSRDBException if the points cannot be determined
	 */
	public Point3f[] getPoints() throws InconsistentSRDBException;

	/**
	 * Returns a an array of table cells for the GUI.
	 * 
	 * @return the corresponding array of cells
	 */
	public Object[] getTableRow();

	/**
	 * Get the class ID of this {@link SpatialEntity}.
	 * See {@link Point3D} and {@link Mesh} for definitions of valid IDs.
	 *
	 * @return the class ID of this {@link SpatialEntity}.
	 */
	public int getType();

	/**
	 * Point3D reports a fixed 1.0, so the value need not depend on the geometry.
	 */
	public double getVolume();

	/**
	 * SpatialEntityBase stores the string unchanged and later uses it as a URI when it builds
	 * annotations. If that step throws IllegalArgumentException, the error is logged and the
	 * annotation carries no anatomical entity.
	 */
	public void setAnatomicalEntity(String anatomicalEntity);

}
