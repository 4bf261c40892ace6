/*
 * Routes each spatial entity to one of two stores by its runtime class, points to a PointSRDB and
 * meshes to a MeshSRDB, and answers each query by asking both stores and merging their answers.
 * Nearest-single queries keep whichever hit has the smaller distance. List queries concatenate the
 * two results, and the capped variants sort and cut to n. Anatomical type names are derived lazily
 * from all stored entities and cached; once filled, add, delete and clear here do not recompute
 * them. Box queries go to the shared SpatialIndex instead of the two stores.
 */
package dfki.km.medico.srdb.app;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.spatialIndex.SpatialIndex;
import dfki.km.medico.srdb.util.SRDBUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.log4j.Logger;

/**
 *         Dispatches calls to the PointSRDB and MeshSRDB classes and
 *         merges their results.
 *         
 */
public class SRDBEndpoint implements SRDBInterface {

    private static final Logger logger = Logger
            .getLogger(SRDBEndpoint.class);
    /**
     * Maps a URI fragment name to the full URI text, kept in key order by the TreeMap; null until
     * initAnatomicalEntityTypes first runs.
     */
    private SortedMap<String, String> anatomicalEntityTypes;
    /**
     * Null means not yet built; getEntityPairs fills it once and then returns the same list.
     */
    private List<String> entityPairs;
	/**
	 * URIs in the key order of anatomicalEntityTypes; empty is read as "not initialised", so with
	 * an empty store every getter call rescans.
	 */
	private final List<String> entityTypesAsURIs;
	/**
	 * Fragment names, the keys of anatomicalEntityTypes, filled in the same order as
	 * entityTypesAsURIs.
	 */
	private final List<String> entityTypes;
    /**
     * Reassigned by getMeshEntityTypesAsURIs, hence not final.
     */
    private List<String> meshEntityTypesAsURIs;
    private final PointSRDB pointSRDB;
    private final MeshSRDB meshSRDB;
	private final SpatialIndex spatialIndex = SpatialIndex.getInstance();
	
	/**
	 * Each endpoint owns its own pair of stores; the type lists start empty and the map and pair
	 * list start null, which the lazy getters read as "not computed".
	 */
	public SRDBEndpoint() {
		logger.debug("instantiated new SRDBEndpoint");
		entityTypesAsURIs = Lists.newArrayList();
        pointSRDB = new PointSRDB();
        meshSRDB = new MeshSRDB();
		entityTypes = Lists.newArrayList();
        meshEntityTypesAsURIs = Lists.newArrayList();
	}
    
    @Override
	public void add(List<SpatialEntity> list) {
		if (list.isEmpty()) {
			return;
		}
        for (SpatialEntity s : list) {
            add(s);
		}
	}

    @Override
	public void add(SpatialEntity spatialEntity) {
        if (spatialEntity instanceof Point3D) {
            pointSRDB.add(spatialEntity);
        } else if (spatialEntity instanceof Mesh) {
            meshSRDB.add(spatialEntity);
        } else {
            throw new SRDBIncompatibleTypeException(spatialEntity);
        }
		// The key is the string form of the id as it stands after the store's add returns, e.g. id
		// 42 gives "42".
		spatialEntity.setPrimaryKey(spatialEntity.getId()+"");
    }

    @Override
	public int checkConsistency() {
        // Plain sum of the counts reported by the two stores.
        return pointSRDB.checkConsistency() + meshSRDB.checkConsistency();
	}

    @Override
	public void clear() {
        // Only the stores are emptied; the cached type lists and entity pairs keep their old
        // contents.
        pointSRDB.clear();
        meshSRDB.clear();
    }

    @Override
	public void delete(SpatialEntity s) {
        if (s instanceof Point3D) {
            pointSRDB.delete(s);
        } else if (s instanceof Mesh) {
            meshSRDB.delete(s);
        } else {
            throw new SRDBIncompatibleTypeException(s);
        }
    }

    @Override
	public void delete(String anatomicalEntity, String imageAcquisitionID) {
        // Both stores are asked, since either may hold entries for this pair.
        pointSRDB.delete(anatomicalEntity, imageAcquisitionID);
        meshSRDB.delete(anatomicalEntity, imageAcquisitionID);
    }

    @Override
	public List<SpatialEntity> findDuplicates() {
        // Points come before meshes; nothing is removed across the two stores.
        List<SpatialEntity> resultList = new LinkedList<SpatialEntity>();
        resultList.addAll(pointSRDB.findDuplicates());
        resultList.addAll(meshSRDB.findDuplicates());    
        return resultList;
	}

    @Override
	public void fixConsistency() {
        pointSRDB.fixConsistency();
        meshSRDB.fixConsistency();
	}

    @Override
	public SpatialEntity get(int type, long id) {
        // The type code is compared against Point3D.type and Mesh.type; any other code returns
        // null rather than throwing as add, delete and update do.
        if (type == Point3D.type) {
            return pointSRDB.get(type, id);
        } else if (type == Mesh.type) {
            return meshSRDB.get(type, id);
        } else {
            return null;
        }
    }

    @Override
	public List<SpatialEntity> getAll() {
        List<SpatialEntity> resultList = new LinkedList<SpatialEntity>();
        resultList.addAll(pointSRDB.getAll());
        resultList.addAll(meshSRDB.getAll());
        return resultList;
	}
	
    @Override
	public List<SpatialEntity> getAll(String anatomicalEntity, String imageAcquisitionID) {
        List<SpatialEntity> resultList = new LinkedList<SpatialEntity>();
        List<SpatialEntity> points = pointSRDB.getAll(anatomicalEntity, imageAcquisitionID);
        resultList.addAll(points);
        List<SpatialEntity> meshes = meshSRDB.getAll(anatomicalEntity, imageAcquisitionID);
        resultList.addAll(meshes);
        return resultList;
	}
    
	/**
	 * Returns the cached list itself, so a caller that changes it changes the cache.
	 */
	public List<String> getAllAnatomicalEntityTypes() {
		if (entityTypesAsURIs.size() == 0) {
			initAnatomicalEntityTypes();
		}
		return entityTypesAsURIs;
	}
	
	public Map<String,String> getAllAnatomicalEntityTypesMap() {
		// Tested for null rather than for emptiness, so once initialised, an empty map is returned
		// without rescanning.
		if (anatomicalEntityTypes == null) {
			initAnatomicalEntityTypes();
		}
		return anatomicalEntityTypes;
	}

    @Override
    public SpatialSearchResultList getAllWithinDistance(float x, float y, float z, float dmax) {
        // The merged results are not sorted here; SpatialSearchResultList sorts on first read.
        SpatialSearchResultList resultList = new SpatialSearchResultList();
        resultList.addAll(pointSRDB.getAllWithinDistance(x, y, z, dmax));
        resultList.addAll(meshSRDB.getAllWithinDistance(x, y, z, dmax));
        return resultList;
    }

    /**
     * Builds a new multimap keyed by acquisition ID on each call; as a HashMultimap, it holds
     * equal entities under one key only once.
     */
    public Multimap<String, SpatialEntity> getEntitiesIndexedByAcquisitionID() {
		HashMultimap<String, SpatialEntity> multimap = HashMultimap.create();
        for (SpatialEntity ent : pointSRDB.getAll()) { 
			multimap.put(ent.getImageAcquisitionID(), ent);
		}
        for (SpatialEntity ent : meshSRDB.getAll()) { 
			multimap.put(ent.getImageAcquisitionID(), ent);
		}
		return multimap;
    }

    @Override
    public SpatialSearchResultList getEntitiesOnHorizontalSlice(float x, float y, float z, float delta, String imageAcquisitionID) {
        SpatialSearchResultList resultList = new SpatialSearchResultList();
        resultList.addAll(pointSRDB.getEntitiesOnHorizontalSlice(x, y, z, delta, imageAcquisitionID));
        resultList.addAll(meshSRDB.getEntitiesOnHorizontalSlice(x, y, z, delta, imageAcquisitionID));
        return resultList;
    }

    @Override
    public SpatialSearchResultList getEntitiesOnHorizontalSlice(float x, float y, float z, float delta, String imageAcquisitionID, int n) {
        SpatialSearchResultList resultList = new SpatialSearchResultList();
        resultList.addAll(pointSRDB.getEntitiesOnHorizontalSlice(x, y, z, delta, imageAcquisitionID, n));
        resultList.addAll(meshSRDB.getEntitiesOnHorizontalSlice(x, y, z, delta, imageAcquisitionID, n));
        return resultList.cutOffAfter(n);
    }
	
	/**
	 * Every unordered pair of types appears once (i < j), so k types give k(k-1)/2 pairs, e.g. 4
	 * types give 6; built once, and an empty type list leaves an empty pair list that is kept.
	 */
	public List<String> getEntityPairs() {
		if (entityPairs == null) {
			entityPairs = Lists.newArrayList();
			List<String> types = Lists.newArrayList(getAllAnatomicalEntityTypes());
			for (int i = 0; i < types.size(); i++) {
				for (int j = i+1; j < types.size(); j++) {
					entityPairs.add(SRDBUtils.formatEntityString(types.get(i)) + " - " + SRDBUtils.formatEntityString(types.get(j)));
				}
			}
		}
		return entityPairs;
	}
	
	public List<String> getEntityTypes() {
		if (entityTypes.isEmpty()) {
			initAnatomicalEntityTypes();
		}
		return entityTypes;
	}
	
	public List<String> getEntityTypesAsURIs() {
		if (entityTypesAsURIs.isEmpty()) {
			initAnatomicalEntityTypes();
		}
		return entityTypesAsURIs;
	}
    
    /**
     * Distinct strings via a HashSet, so the order is unspecified; cached only once non-empty, so
     * with no meshes every call rescans.
     */
    public List<String> getMeshEntityTypesAsURIs() {
        if (meshEntityTypesAsURIs.isEmpty()) {
            List<SpatialEntity> list = meshSRDB.getAll();
            Set<String> types = Sets.newHashSet();
            for (SpatialEntity ent : list) {
                types.add(ent.getAnatomicalEntity());
            }
            meshEntityTypesAsURIs = Lists.newArrayList(types);
        }
        return meshEntityTypesAsURIs;
    }

    @Override
    public SpatialSearchResult getNearest(float x, float y, float z) {
        SpatialSearchResult nearestPoint = pointSRDB.getNearest(x, y, z);
        SpatialSearchResult nearestMesh = meshSRDB.getNearest(x, y, z);
		if (nearestMesh == null) {
			if (nearestPoint == null) {
				return null;
			} else {
				return nearestPoint;
			}
		} else if (nearestPoint == null) {
			return nearestMesh;
		}
		if (nearestPoint.compareTo(nearestMesh) < 0) {
			return nearestPoint;
		} else {
			return nearestMesh;
		}
    }

    @Override
    public SpatialSearchResult getNearest(float x, float y, float z, String imageAcquisitionID) {
        SpatialSearchResult nearestPoint = pointSRDB.getNearest(x, y, z, imageAcquisitionID);
        SpatialSearchResult nearestMesh = meshSRDB.getNearest(x, y, z, imageAcquisitionID);
		if (nearestMesh == null) {
			if (nearestPoint == null) {
				return null;
			} else {
				return nearestPoint;
			}
		} else if (nearestPoint == null) {
			return nearestMesh;
		}
		if (nearestPoint.compareTo(nearestMesh) < 0) {
			return nearestPoint;
		} else {
			return nearestMesh;
		}
    }
	
    @Override
	public SpatialSearchResultList getNearestN(float x, float y, float z, int n, String imageAcquisitionID) {
        SpatialSearchResultList nearestPoints = pointSRDB.getNearestN(x, y, z, n, imageAcquisitionID);
        SpatialSearchResultList nearestMeshes = meshSRDB.getNearestN(x, y, z, n, imageAcquisitionID);
		if (nearestMeshes == null) {
			if (nearestPoints == null) {
				return null;
			} else {
				return nearestPoints;
			}
		} else if (nearestPoints == null) {
			return nearestMeshes;
		}
        nearestMeshes.addAll(nearestPoints);
        nearestMeshes.sort();
        return nearestMeshes.cutOffAfter(n);
	}
	
    @Override
    public SpatialSearchResult getNearestWithinDistance(float x, float y, float z, float dmax) {
        SpatialSearchResult nearestPoint = pointSRDB.getNearestWithinDistance(x, y, z, dmax);
        SpatialSearchResult nearestMesh = meshSRDB.getNearestWithinDistance(x, y, z, dmax);
		if (nearestMesh == null) {
			if (nearestPoint == null) {
				return null;
			} else {
				return nearestPoint;
			}
		} else if (nearestPoint == null) {
			return nearestMesh;
		}
		if (nearestPoint.compareTo(nearestMesh) < 0) {
			return nearestPoint;
		} else {
			return nearestMesh;
		}
    }
    
    @Override
    public SpatialSearchResult getNearestWithinDistance(float x, float y, float z, float dmax, String imageAcquisitionID) {
        SpatialSearchResult nearestPoint = pointSRDB.getNearestWithinDistance(x, y, z, dmax, imageAcquisitionID);
        SpatialSearchResult nearestMesh = meshSRDB.getNearestWithinDistance(x, y, z, dmax, imageAcquisitionID);
		if (nearestMesh == null) {
			if (nearestPoint == null) {
				return null;
			} else {
				return nearestPoint;
			}
		} else if (nearestPoint == null) {
			return nearestMesh;
		}
		if (nearestPoint.compareTo(nearestMesh) < 0) {
			return nearestPoint;
		} else {
			return nearestMesh;
		}
    }
	
    /**
     * Answered by the SpatialIndex singleton, not by pointSRDB or meshSRDB.
     */
    public List<SpatialEntity> getWithinBox(float x, float y, float z, float delta) {	
		return spatialIndex.search(x, y, z, delta);
	}
	
	/**
	 * Each entity's anatomical string is parsed as a URI and keyed by its fragment, so one ending
	 * in #Liver maps Liver to the full URI text; a later entity with the same fragment overwrites
	 * the value.
	 */
	private void initAnatomicalEntityTypes() {
		anatomicalEntityTypes = Maps.newTreeMap();
        for (SpatialEntity entity : getAll()) { 
			try {
				URI uri = new URI(entity.getAnatomicalEntity()); 
				anatomicalEntityTypes.put(uri.getFragment().toString(), uri.toASCIIString());
			} catch (URISyntaxException e) {
				anatomicalEntityTypes.put(entity.getAnatomicalEntity(), entity.getAnatomicalEntity());
			} catch (NullPointerException e) {
				anatomicalEntityTypes.put(entity.getAnatomicalEntity(), entity.getAnatomicalEntity());
			}
		}
		// The lists are appended to, not cleared, so callers invoke this only while they are
		// empty; the i-th name and the i-th URI come from the same map entry.
		for (Map.Entry<String, String> ent : anatomicalEntityTypes.entrySet()) {
			entityTypesAsURIs.add(ent.getValue());
			entityTypes.add(ent.getKey());
		}
		Collections.sort(entityTypes);
	}

	/**
	 * Rebuilds the whole multimap on every call; an unknown ID yields an empty collection, per
	 * Guava's Multimap.get.
	 */
	public Collection<SpatialEntity> retrieveEntitiesForID(String imageAcquisitionID) {
		Multimap<String, SpatialEntity> acquisitionID2Entity = getEntitiesIndexedByAcquisitionID();
		return acquisitionID2Entity.get(imageAcquisitionID);
	}

    @Override
	public int size() {
        // Sum of both stores' sizes.
        return pointSRDB.size() + meshSRDB.size();
    }

    @Override
    public int size(String anatomicalEntity, String imageAcquisitionID) {
        // Sum of both stores' counts for this pair.
        return pointSRDB.size(anatomicalEntity, imageAcquisitionID)
                + meshSRDB.size(anatomicalEntity, imageAcquisitionID);
    }

    @Override
    public void update(SpatialEntity s) {
        if (s instanceof Point3D) {
            pointSRDB.update(s);
        } else if (s instanceof Mesh) {
            meshSRDB.update(s);
        } else {
            throw new SRDBIncompatibleTypeException(s);
        }
    }
}
