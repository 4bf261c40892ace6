/*
 * Stores Mesh entities through Hibernate. Each method takes the current session and opens and
 * commits its own transaction, while each mesh's geometry is written to or removed from a separate
 * binary store through the Mesh itself. Nearest-neighbour and slice queries load every matching
 * mesh with getAll and scan the list linearly, measuring with distanceTo and reporting the vector
 * from the query point to the mesh centre. Any entity that is not a Mesh is rejected with
 * SRDBIncompatibleTypeException, which must be unchecked because no method declares it.
 */
package dfki.km.medico.srdb.app;

import dfki.km.medico.srdb.binarystore.JavaNativeBinaryStore;
import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.util.HibernateUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.media.j3d.BoundingBox;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class MeshSRDB implements SRDBInterface {

	private static final Logger logger = Logger.getLogger(MeshSRDB.class.getCanonicalName());
	
	/**
	 * Protected, so instances can only be created within this package or by subclasses.
	 */
	protected MeshSRDB() {
	}
	
	
	@Override
	public void add(SpatialEntity spatialEntity) {
		if (spatialEntity instanceof Mesh) {
			Session session = HibernateUtil.getSessionFactory().getCurrentSession();
			session.beginTransaction();
			
			Mesh mesh = (Mesh) spatialEntity;
			// The row is saved before the binary data is written, and both happen before commit.
			// If writing the binary data throws, the commit is never reached.
			session.save(mesh);
			mesh.storeToBinaryStore();
			
			session.getTransaction().commit();
		} else 		{
			throw new SRDBIncompatibleTypeException(spatialEntity);
		}
	}
	
	@Override
	public void update(SpatialEntity spatialEntity) {
		if (spatialEntity instanceof Mesh) {
			Session session = HibernateUtil.getSessionFactory().getCurrentSession();
			session.beginTransaction();
			
			Mesh mesh = (Mesh) spatialEntity;
			// Same order as add: the binary data is rewritten before the updated row is committed.
			session.update(mesh);
			mesh.storeToBinaryStore();
			
			session.getTransaction().commit();
		} else 		{
			throw new SRDBIncompatibleTypeException(spatialEntity);
		}
	}

	@Override
	public void add(List<SpatialEntity> list) {
		// All meshes share one transaction. A non-Mesh element throws partway through the loop,
		// after the earlier elements have already written their binary data; the transaction is
		// rolled back, so none of their rows is stored.
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		for (SpatialEntity spatialEntity : list) {
			if (spatialEntity instanceof Mesh) {
				Mesh mesh = (Mesh) spatialEntity;
				session.save(mesh);
				mesh.storeToBinaryStore();
			} else 	{
				session.getTransaction().rollback();
				throw new SRDBIncompatibleTypeException(spatialEntity);
			}
		}
		session.getTransaction().commit();
	}
	
	@Override
	public void clear() {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();

		List<Mesh> result = session.createQuery("from Mesh").list();

		// Each mesh's own disc data is deleted together with its row. After the commit, the
		// JavaNativeBinaryStore singleton is also cleared as a whole.
		for (Mesh currentMesh : result) {
			session.delete(currentMesh);
			currentMesh.deleteFromDisc();
		}
		
		session.getTransaction().commit();
		
		JavaNativeBinaryStore.getInstance().clear();
	}
	
	
	@Override
	public void delete(String anatomicalEntity, String imageAcquisitionID) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();

		// A null filter is left out of the query, so two nulls delete every mesh. With only
		// anatomicalEntity set, the query becomes "from Mesh where  anatomicalEntity =
		// :anatomicalEntity". Matching here is exact, unlike the like used in getAll.
		String query ="from Mesh";
		if (anatomicalEntity != null || imageAcquisitionID != null) {
			query +=" where ";
		}
		if (anatomicalEntity != null) {
			query +=" anatomicalEntity = :anatomicalEntity";
		}
		if (anatomicalEntity != null && imageAcquisitionID != null) {
			query += " and ";
		}
		if (imageAcquisitionID != null) {
			query += "imageAcquisitionID = :imageAcquisitionID";
		}

		Query hqlQuery = session.createQuery(query);
		if (anatomicalEntity != null) {
			hqlQuery.setParameter("anatomicalEntity", anatomicalEntity);
		}
		if (imageAcquisitionID != null) {
			hqlQuery.setParameter("imageAcquisitionID", imageAcquisitionID);
		}
		List<Mesh> result = hqlQuery.list();

		for (Mesh currentMesh : result) {
			session.delete(currentMesh);
			currentMesh.deleteFromDisc();
		}
		
		session.getTransaction().commit();
	}

	
	@Override
	public SpatialSearchResult getNearest(float x, float y, float z) {
		float dmin = Float.MAX_VALUE;
		SpatialEntity nearestMesh = null;

		// TODO: optimize for speed
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		List<SpatialEntity> result = getAll();

		for (SpatialEntity currentMesh : result) {
			float dcurrent = currentMesh.distanceTo(x, y, z);
			// The strict comparison keeps the first mesh when distances tie. With no meshes,
			// nearestMesh stays null and null is returned.
			if (dcurrent < dmin) {
				nearestMesh = currentMesh;
				dmin = dcurrent;
			}
		}
		if (nearestMesh != null) {
			// The vector runs from the query point to the mesh centre: a centre at (5,0,0) and a
			// query at (2,0,0) give (3,0,0).
			return new SpatialSearchResult(dmin, nearestMesh, new Vector3f(nearestMesh.getCenter().x - x, nearestMesh.getCenter().y - y, nearestMesh.getCenter().z - z));
		} else {
			return null;
		}
	}

	@Override
	public SpatialSearchResult getNearest(float x, float y, float z, String imageAcquisitionID) {
		float dmin = Float.MAX_VALUE;
		SpatialEntity nearestMesh = null;

		// TODO: optimize for speed
		List<SpatialEntity> result = getAll(null, imageAcquisitionID);
		// The null anatomicalEntity restricts the search by acquisition only, and a null
		// acquisition id searches all meshes.
		for (SpatialEntity currentMesh : result) {
			float dcurrent = currentMesh.distanceTo(x, y, z);
			if (dcurrent < dmin) {
				nearestMesh = currentMesh;
				dmin = dcurrent;
			}
		}
		if (nearestMesh == null) {
			return null;
		}

		return new SpatialSearchResult(dmin, nearestMesh, new Vector3f(nearestMesh.getCenter().x - x, nearestMesh.getCenter().y - y, nearestMesh.getCenter().z - z));
	}

	@Override
	public SpatialSearchResultList getNearestN(float x, float y, float z, int n, String imageAcquisitionID) {
		SpatialSearchResultList ssrl = new SpatialSearchResultList( );
		
		List<SpatialEntity> result = getAll(null, imageAcquisitionID);
		for (SpatialEntity currentMesh : result) {
			Vector3f differenceVector = new Vector3f(currentMesh.getCenter().x - x, currentMesh.getCenter().y - y, currentMesh.getCenter().z - z);
			// Every mesh of the acquisition gets a result; limiting the list to n is left to
			// cutOffAfter.
			ssrl.add(new SpatialSearchResult(currentMesh.distanceTo(x, y, z), currentMesh, differenceVector));
		}
		return ssrl.cutOffAfter(n);
	}
	
	@Override
	public int size() {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		// Counts by loading every mesh row into memory and taking the list size.
		int size = session.createQuery("from Mesh").list().size();
		session.getTransaction().commit();
		return size;
	}

	@Override
	public SpatialSearchResult getNearestWithinDistance(float x, float y, float z, float dmax) {
		// TODO: optimize
		// The nearest mesh counts only within dmax (inclusive); otherwise null is returned.
		SpatialSearchResult nearest = getNearest(x, y, z);
		return nearest != null && nearest.getDistance() <= dmax ? nearest : null;
	}

	@Override
	public SpatialSearchResultList getAllWithinDistance(float x, float y, float z, float dmax) {
		// TODO: implement
		logger.error("not yet implemented!");
		return null;
	}

	@Override
	public SpatialSearchResult getNearestWithinDistance(float x, float y, float z, float dmax, String imageAcquisitionID) {
		// TODO: optimize
		SpatialSearchResult nearest = getNearest(x, y, z, imageAcquisitionID);
		return nearest != null && nearest.getDistance() <= dmax ? nearest : null;
	}


	@Override
	public List<SpatialEntity> getAll() {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		List<SpatialEntity> result = session.createQuery("from Mesh").list();
		session.getTransaction().commit();
		
		return result;
	}

	
	@Override
	public List<SpatialEntity> getAll(String anatomicalEntity, String imageAcquisitionID) {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();

		List<SpatialEntity> resultList = new LinkedList<SpatialEntity>();
		
		String query ="from Mesh";
		if (anatomicalEntity != null || imageAcquisitionID != null) {
			query +=" where ";
		}
		if (anatomicalEntity != null) {
			// anatomicalEntity is matched with HQL like, so callers may pass % and _ wildcards,
			// while acquisition ids must match exactly.
			query +=" anatomicalEntity like :anatomicalEntity";
		}
		if (anatomicalEntity != null && imageAcquisitionID != null) {
			query += " and ";
		}
		if (imageAcquisitionID != null) {
			query += "imageAcquisitionID = :imageAcquisitionID";
		}

		Query hqlQuery = session.createQuery(query);
		if (anatomicalEntity != null) {
			hqlQuery.setParameter("anatomicalEntity", anatomicalEntity);
		}
		if (imageAcquisitionID != null) {
			hqlQuery.setParameter("imageAcquisitionID", imageAcquisitionID);
		}
		List<Mesh> result = hqlQuery.list();

		for (Mesh currentMesh : result) {
			
			resultList.add(currentMesh);
		}
		
		session.getTransaction().commit();
		
		return resultList;
	}


	@Override
	public int checkConsistency() {
		int countInconsistentEntities = 0;
		
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		List<Mesh> result = session.createQuery("from Mesh").list();
		
		// Loading each mesh's binary data is the consistency test. Each InconsistentSRDBException
		// counts one entity, and nothing is modified.
		for( Mesh m : result ) {
			try {
				m.loadFromBinaryStore();
			} catch( InconsistentSRDBException e ) {
				countInconsistentEntities++;
			}
		}
		session.close();
		return countInconsistentEntities;
	}


	@Override
	public void fixConsistency() {
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();
		List<Mesh> result = session.createQuery("from Mesh").list();
		
		// A mesh whose binary data fails to load has its database row deleted, and all deletions
		// are committed together at the end.
		for( Mesh m : result ) {
			try {
				m.loadFromBinaryStore();
			} catch( InconsistentSRDBException e ) {
				logger.info("deleting mesh "+m.getId());
				session.delete(m);
				//TODO: also delete binary data
			}
		}
		
		session.getTransaction().commit();
	}


	@Override
	public SpatialSearchResultList getEntitiesOnHorizontalSlice(float x,
			float y, float z, float delta, String imageAcquisitionID) {
		
		SpatialSearchResultList resultList = new SpatialSearchResultList();
		List <SpatialEntity> allEntitiesOfTheVolume = getAll(null, imageAcquisitionID); 
		for (SpatialEntity s : allEntitiesOfTheVolume) {
			BoundingBox b = s.getBoundingBox();
			Point3d lowestPoint = new Point3d();
			b.getLower(lowestPoint);
			float lowestZ = (float) lowestPoint.z;
			Point3d highestPoint = new Point3d();
			b.getUpper(highestPoint);
			float highestZ = (float) highestPoint.z;
			// Keeps entities whose bounding-box z range, widened by delta at both ends, contains
			// z. A box from z 10 to 20 with delta 2 matches any z in [8, 22]. x and y are used
			// only for the distance and the vector.
			if (z >= (lowestZ - delta) && z <= (highestZ + delta)) {
				resultList.add(new SpatialSearchResult(s.distanceTo(x, y, z), s, new Vector3f(s.getCenter().x - x, s.getCenter().y - y, s.getCenter().z - z)));
			}
		}
		
		return resultList;
	}


	@Override
	public SpatialSearchResultList getEntitiesOnHorizontalSlice(float x,
			float y, float z, float delta, String imageAcquisitionID, int n) {
		
		SpatialSearchResultList resultList = new SpatialSearchResultList();
		
		// Uses the same slice test as the other overload, then limits the list to n with
		// cutOffAfter.
		List <SpatialEntity> allEntitiesOfTheVolume = getAll(null, imageAcquisitionID); 
		for (SpatialEntity s : allEntitiesOfTheVolume) {
			BoundingBox b = s.getBoundingBox();
			Point3d lowestPoint = new Point3d();
			b.getLower(lowestPoint);
			float lowestZ = (float) lowestPoint.z;
			Point3d highestPoint = new Point3d();
			b.getUpper(highestPoint);
			float highestZ = (float) highestPoint.z;
			if (z >= (lowestZ - delta) && z <= (highestZ + delta)) {
				resultList.add(new SpatialSearchResult(s.distanceTo(x, y, z), s, new Vector3f(s.getCenter().x - x, s.getCenter().y - y, s.getCenter().z - z)));
			}
		}
		
		return resultList.cutOffAfter(n);
	}


	@Override
	public List<SpatialEntity> findDuplicates() {
		// TODO performance increase
		List<SpatialEntity> resultList = new LinkedList<SpatialEntity>();
		
		// The whole set is loaded twice and compared pair by pair.
		List<SpatialEntity> allEntitiesA = getAll();
		List<SpatialEntity> allEntitiesB = getAll();
		
		Set<Long> markedForRemoval = new TreeSet<Long>();
		
		for (SpatialEntity a : allEntitiesA) {
			for (SpatialEntity b : allEntitiesB) {
				if (a.getId() == b.getId()) continue;
				// An entity already marked as a duplicate is never used as a reference, so from a
				// group of equal meshes the first in list order is kept and the rest are returned.
				// Equal meshes with ids 1, 2 and 3 give [2, 3].
				if (markedForRemoval.contains(a.getId())) continue;
				if (a.compareTo(b) == 0) {
					markedForRemoval.add(b.getId());
					resultList.add(b);
				}
			}
		}
		
		return resultList;
	}


	@Override
	public void delete(SpatialEntity s) {
		if (s instanceof Mesh) {
			Mesh mesh = (Mesh) s;
			Session session = HibernateUtil.getSessionFactory().getCurrentSession();
			session.beginTransaction();
			// Only the database row is removed here; unlike the other deletes, deleteFromDisc is
			// not called.
			session.delete(mesh);
			session.getTransaction().commit();
		} else {
			throw new SRDBIncompatibleTypeException( s );
		}
	}


	@Override
	public int size(String anatomicalEntity, String imageAcquisitionID) {
		// Delegates to getAll, so anatomicalEntity is matched with like here too.
		return getAll( anatomicalEntity, imageAcquisitionID ).size();
	}


	@Override
	public SpatialEntity get(int type, long id) {
		// only entities of type 2 are stored in this SRDB
		if( type != 2 ) {
			throw new SRDBIncompatibleTypeException("Cannot retrieve SpatialEntities of type '"+type+"' from this SRDB.");
		}
		
		Session session = HibernateUtil.getSessionFactory().getCurrentSession();
		session.beginTransaction();

		List<SpatialEntity> result = session.createQuery("from Mesh where MESH_ID = "+id).list();
		
		session.close();
		// When no row has this MESH_ID, null is returned.
		return result.isEmpty() ? null : result.get(0);
	} 


}
