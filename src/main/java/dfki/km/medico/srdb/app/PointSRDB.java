/*
 * Stores and searches Point3D entities in a database through Hibernate, each call taking the
 * current session from HibernateUtil and running its work inside a transaction. Reads go through
 * the two getAll variants, which load every point, or every point matching an anatomical entity
 * and image acquisition id, into memory. Nearest, within-distance and slice searches then filter
 * those points in Java and build SpatialSearchResult objects holding the distance, the entity and
 * the vector from the query position to the entity. Writes accept only Point3D and throw
 * SRDBIncompatibleTypeException for any other SpatialEntity.
 */
package dfki.km.medico.srdb.app;

import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.util.HibernateUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * A Hibernate-backed implementation
 * of a Spatial Reference Database using {@link dfki.km.medico.srdb.datatypes.Point3D}.
 *
 */
public class PointSRDB implements SRDBInterface {
	
	private static final Logger logger = Logger.getLogger(PointSRDB.class.getCanonicalName());
	
	/**
	 * Protected, so only classes in this package or subclasses can create an instance.
	 */
	protected PointSRDB(){
		
	}

	/**
	 * Saves one point in its own transaction; a non-point is rejected before any session or
	 * transaction is opened.
	 */
	@Override
	public void add(SpatialEntity spatialEntity) {
		
		if(spatialEntity instanceof Point3D){
			Session session = HibernateUtil.getSessionFactory().getCurrentSession();
			session.beginTransaction();
			Point3D point = (Point3D)spatialEntity;
			session.save(point);
			session.getTransaction().commit();
		}
		else{
			throw new SRDBIncompatibleTypeException(spatialEntity);
		}
		
	}
	
	/**
	 * An empty list still opens a transaction and commits it with nothing saved.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void add(List<SpatialEntity> list) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		// All points are saved in one transaction, which is only committed after the whole list
		// passes. A non-point rolls it back, so no point of the list is stored, and throws.
		for(SpatialEntity spatialEntity: list){
			if(spatialEntity instanceof Point3D){
				Point3D p = (Point3D)spatialEntity;
				session.save(p);
			}
			else{
				session.getTransaction().rollback();
				throw new SRDBIncompatibleTypeException(spatialEntity);
			}		
		}
		session.getTransaction().commit();	
	}
	
	/**
	 * Linear scan over all stored points using strict less-than, so when two points tie the one
	 * the query returned first is kept.
	 */
	@Override
	public SpatialSearchResult getNearest(float x, float y, float z) {
		
		// Starting at Float.MAX_VALUE lets the first point with a smaller distance replace it.
		float minDistance = Float.MAX_VALUE;
		Point3D nearestPoint = null;
		
		for(SpatialEntity p:getAll()){
			float currentDistance = p.distanceTo(x, y, z);
			if(currentDistance < minDistance){
				minDistance = currentDistance;
				// The cast holds because getAll queries only Point3D rows.
				nearestPoint = (Point3D) p;
			}
		}
			
		// On an empty store nearestPoint stays null and null is returned, as MeshSRDB does.
		if(nearestPoint == null){
			return null;
		}
		// The vector runs from the query position to the point: a point at (4,5,6) queried from
		// (1,1,1) gives (3,4,5).
		return new SpatialSearchResult(minDistance, nearestPoint, new Vector3f(nearestPoint.getX()-x, nearestPoint.getY()-y, nearestPoint.getZ()-z));
	}
	
	/**
	 * Same scan as getNearest, limited to the points of one acquisition; the null anatomical
	 * entity leaves that field unfiltered, and a null acquisition id too makes the search span all
	 * points.
	 */
	@Override
	public SpatialSearchResult getNearest(float x, float y, float z, String imageAcquisitionID){
		float minDistance = Float.MAX_VALUE;
		Point3D nearestPoint = null;
		
		for(SpatialEntity p:getAll(null, imageAcquisitionID)){
			float currentDistance = p.distanceTo(x, y, z);
			if(currentDistance < minDistance){
				minDistance = currentDistance;
				nearestPoint = (Point3D) p;
			}
		}
			
		// With no points for this acquisition id nearestPoint stays null and null is returned.
		if(nearestPoint == null){
			return null;
		}
		return new SpatialSearchResult(minDistance, nearestPoint, new Vector3f(nearestPoint.getX()-x, nearestPoint.getY()-y, nearestPoint.getZ()-z));
	}
	
	/**
	 * Builds a result for every point of the acquisition, unfiltered by distance, and hands the
	 * whole list to cutOffAfter(n).
	 */
	@Override
	public SpatialSearchResultList getNearestN(float x, float y, float z, int n, String imageAcquisitionID) {
		SpatialSearchResultList ssrl = new SpatialSearchResultList();
		
		for(SpatialEntity p:getAll(null, imageAcquisitionID)){
			Vector3f differenceVector = new Vector3f(((Point3D)p).getX()-x, ((Point3D)p).getY()-y, ((Point3D)p).getZ()-z);
			SpatialSearchResult ssr = new SpatialSearchResult(p.distanceTo(x, y, z), p, differenceVector);
			ssrl.add(ssr);
		}
		
		return ssrl.cutOffAfter(n);
	}
	
	/**
	 * dmax is inclusive: a point at exactly dmax from the query position is in the result.
	 */
	@Override
	public SpatialSearchResultList getAllWithinDistance(float x, float y, float z, float dmax){
		SpatialSearchResultList result = new SpatialSearchResultList();
		
		for(SpatialEntity p:getAll()){
			float currentDistance = p.distanceTo(x, y, z);
			if(currentDistance <= dmax){
				result.add(new SpatialSearchResult(currentDistance, p, new Vector3f(p.getCenter().x-x,p.getCenter().y-y,p.getCenter().z-z)));
			}
		}
		
		return result;
	}
	
	/**
	 * Acquisition-filtered form of getAllWithinDistance, with the same inclusive dmax test.
	 */
	public SpatialSearchResultList getAllWithinDistance(float x, float y, float z, float dmax, String imageAcquisitionID){
		SpatialSearchResultList result = new SpatialSearchResultList();
		
		for(SpatialEntity p:getAll(null, imageAcquisitionID)){
			float currentDistance = p.distanceTo(x, y, z);
			if(currentDistance <= dmax){
				result.add(new SpatialSearchResult(currentDistance, p, new Vector3f(p.getCenter().x-x,p.getCenter().y-y,p.getCenter().z-z)));
			}
		}
		
		return result;
	}

	
	/**
	 * Loads every point and deletes each one inside a single transaction, committed once at the
	 * end.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void clear() {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		List<Point3D> result = session.createQuery("from Point3D").list();
		for(Point3D currentPoint: result){
			session.delete(currentPoint);
		}
		session.getTransaction().commit();	
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void delete(String anatomicalEntity, String imageAcquisitionID){
		Session session  = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		// Builds the HQL from whichever filters are non-null. With only anatomicalEntity it reads
		// "from Point3D where  anatomicalEntity = :anatomicalEntity"; with both, " and
		// imageAcquisitionID = :imageAcquisitionID" is appended; with neither it is "from Point3D"
		// and every point is deleted.
		String query = "from Point3D";
		if(anatomicalEntity != null || imageAcquisitionID != null)query += " where ";
		if(anatomicalEntity != null)query += " anatomicalEntity = :anatomicalEntity";
		if(anatomicalEntity != null && imageAcquisitionID != null)query += " and ";
		if(imageAcquisitionID != null)query += "imageAcquisitionID = :imageAcquisitionID";
		
		Query hqlQuery = session.createQuery(query);
		// Each parameter is bound only when its placeholder was added above, so the bindings
		// always match the query text.
		if(anatomicalEntity != null)hqlQuery.setParameter("anatomicalEntity", anatomicalEntity);
		if(imageAcquisitionID != null)hqlQuery.setParameter("imageAcquisitionID", imageAcquisitionID);
		
		List<Point3D> result = hqlQuery.list();
		for(Point3D currentPoint: result){
			session.delete(currentPoint);
		}
		session.getTransaction().commit();	
	}

	
	/**
	 * Deletes one point in its own transaction; a non-point throws before a session is touched.
	 */
	@Override
	public void delete(SpatialEntity s) throws SRDBIncompatibleTypeException {
		if(s instanceof Point3D){
			Point3D point = (Point3D)s;
			Session session = HibernateUtil.getSessionFactory().getCurrentSession();
			session.beginTransaction();
			session.delete(point);
			session.getTransaction().commit();
		}
		else{
			throw new SRDBIncompatibleTypeException(s);
		}
	}
		

	/**
	 * Counts by loading every point and taking the list size.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int size() {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		int size = session.createQuery("from Point3D").list().size();
		session.getTransaction().commit();
		return size;
	}
	

	@Override
	public SpatialSearchResult getNearestWithinDistance(float x, float y, float z, float dmax){
		
		// The nearest point is returned only if it lies within dmax (inclusive, as in
		// getAllWithinDistance); otherwise, as on an empty store, null is returned.
		SpatialSearchResult nearest = this.getNearest(x, y, z);
		return nearest != null && nearest.getDistance() <= dmax ? nearest : null;
		
	}
	

	@Override
	public SpatialSearchResult getNearestWithinDistance(float x, float y, float z, float dmax, String imageAcquisitionID){
		// The nearest point of the given acquisition, if it lies within dmax.
		SpatialSearchResult nearest = this.getNearest(x, y, z, imageAcquisitionID);
		return nearest != null && nearest.getDistance() <= dmax ? nearest : null;
	}
	
	/**
	 * The list is read inside the transaction and returned after the commit.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<SpatialEntity> getAll(){
		
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		List<SpatialEntity> result = session.createQuery("from Point3D").list();
		session.getTransaction().commit();
		
		return result;
		
	}
	
	/**
	 * Uses the same query building as delete(String, String), then copies the matching points into
	 * a new LinkedList.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<SpatialEntity> getAll(String anatomicalEntity, String imageAcquisitionID){
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		
		List<SpatialEntity> resultList = new LinkedList<SpatialEntity>();
		
		String query = "from Point3D";
		if(anatomicalEntity != null || imageAcquisitionID != null)query += " where ";
		if(anatomicalEntity != null)query += " anatomicalEntity = :anatomicalEntity";
		if(anatomicalEntity != null && imageAcquisitionID != null)query += " and ";
		if(imageAcquisitionID != null)query += "imageAcquisitionID = :imageAcquisitionID";
		
		Query hqlQuery = session.createQuery(query);
		if(anatomicalEntity != null)hqlQuery.setParameter("anatomicalEntity", anatomicalEntity);
		if(imageAcquisitionID != null)hqlQuery.setParameter("imageAcquisitionID", imageAcquisitionID);
		
		List<Point3D> result = hqlQuery.list();
		for(Point3D currentPoint: result){
			resultList.add(currentPoint);
		}
		session.getTransaction().commit();
		
		return resultList;
	}


	@Override
	public int checkConsistency() {
		// this can safely be ignored for points with single coordinates.
		return 0;
	}

	@Override
	public void fixConsistency() {
		// this can safely be ignored for points with single coordinates.
	}

	/**
	 * Similar to {@link SRDBInterface#getNearestN(float, float, float, int, String)}. However,
	 * tries to determine all the spatial entities on a horizontal slice on a volume through the
	 * coordinates (x, y, z), ranging in z-direction from z-delta to z+delta.
	 */
	@Override
	public SpatialSearchResultList getEntitiesOnHorizontalSlice(float x, float y, float z,
			float delta, String imageAcquisitionID) {
		SpatialSearchResultList resultList = new SpatialSearchResultList();
		List<SpatialEntity> allEntitiesOfTheVolume = getAll(null, imageAcquisitionID);
		for(SpatialEntity s: allEntitiesOfTheVolume){
			// Keeps entities whose center z lies within delta of the query z, bounds included.
			// With delta 2 and a center at z 10, a query at z 11 matches and one at z 13 does not;
			// x and y only feed the distance and vector.
			if(z >= s.getCenter().z-delta && z <= s.getCenter().z+delta){
				resultList.add(new SpatialSearchResult(s.distanceTo(x, y, z), s, new Vector3f(s.getCenter().x-x, s.getCenter().y-y, s.getCenter().z-z)));
			}
		}
		return resultList;
	}


	/**
	 * Same slice filter as the method above, with the result then passed to cutOffAfter(n).
	 */
	@Override
	public SpatialSearchResultList getEntitiesOnHorizontalSlice(float x,
			float y, float z, float delta, String imageAcquisitionID, int n) {
		SpatialSearchResultList resultList = new SpatialSearchResultList();
		List<SpatialEntity> allEntitiesOfTheVolume = getAll(null, imageAcquisitionID);
		for(SpatialEntity s: allEntitiesOfTheVolume){
			if(z >= s.getCenter().z-delta && z <= s.getCenter().z+delta){
				resultList.add(new SpatialSearchResult(s.distanceTo(x, y, z), s, new Vector3f(s.getCenter().x-x, s.getCenter().y-y, s.getCenter().z-z)));
			}
		}
		return resultList.cutOffAfter(n);
	}

	/**
	 * Compares every pair from two separately loaded lists of all points, so the work grows with
	 * the square of the store size.
	 */
	@Override
	public List<SpatialEntity> findDuplicates() {
		List<SpatialEntity> resultList = new LinkedList<SpatialEntity>();
		List<SpatialEntity> allEntitiesA = getAll();
		List<SpatialEntity> allEntitiesB = getAll();
		Set<Long> markedForRemoval = new TreeSet<Long>();
		for(SpatialEntity a:allEntitiesA){
			for(SpatialEntity b:allEntitiesB){
				// An entity already marked is skipped as a, so the first of a group of equal
				// entities is kept and the later ones are reported. With equal points of ids 1, 2
				// and 3 in query order, a = 1 marks and returns 2 and 3, and a = 2 and a = 3 are
				// then skipped.
				if(a.getId() != b.getId() && !markedForRemoval.contains(a.getId()) && a.compareTo(b) == 0){
					markedForRemoval.add(b.getId());
					resultList.add(b);
				}
			}
		}
		return resultList;
	}

	/**
	 * Loads the matching points and counts them, so an entity or id of null leaves that field
	 * unfiltered.
	 */
	@Override
	public int size(String anatomicalEntity, String imageAcquisitionID) {
		return (this.getAll(anatomicalEntity, imageAcquisitionID)).size();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public SpatialEntity get(int type, long id){
		
		// only points (type 1) are stored in this SRDB
		if(type != 1){
			throw new SRDBIncompatibleTypeException("Cannot retrieve SpatialEntities of type '"+type+"' from this SRDB.");
		}
		
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		// The id is put into the query text, not bound as a parameter. When no row has this id,
		// null is returned.
		List<Point3D> result = session.createQuery("from Point3D where POINT_ID = '"+id+"'").list();
		
		// The result list is already loaded when the session is closed.
		session.close();
		
		return result.isEmpty() ? null : result.get(0);
	}
	
	/**
	 * Updates one point in its own transaction; a non-point throws before a session is touched.
	 */
	@Override
	public void update(SpatialEntity s) {
		if(s instanceof Point3D){
			Session session = HibernateUtil.getSessionFactory().getCurrentSession();
			session.beginTransaction();
			Point3D point = (Point3D)s;
			session.update(point);
			session.getTransaction().commit();
		}
		else{
			throw new SRDBIncompatibleTypeException(s);
		}
	}
}
