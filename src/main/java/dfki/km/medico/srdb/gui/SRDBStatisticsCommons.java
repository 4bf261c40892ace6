package dfki.km.medico.srdb.gui;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.datatypes.SpatialEntity;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.vecmath.Point3f;

import org.perf4j.log4j.Log4JStopWatch;

/**
 * Statistics helpers; every query loads all entities from a fresh endpoint, so each call costs a
 * full scan.
 */
public class SRDBStatisticsCommons {
	
	/**
	 * Get all imageAcquisitionIDs of the database. Prefer loading this from the OntRepo.
	 * 
	 * TODO: cache this information
	 */
	public static Collection<String> getImageAcquisitonIDs() {
		Log4JStopWatch watch = new Log4JStopWatch("SRDBStatisticsCommons.getImageAcquisitonIDs");
		// A TreeSet drops duplicate IDs and returns them in sorted order.
		Set<String> result = new TreeSet<String>();
		
		SRDBEndpoint srdb = new SRDBEndpoint();
		List<SpatialEntity> allEntities = srdb.getAll();
		
		for (SpatialEntity currentEntity : allEntities) {
			result.add(currentEntity.getImageAcquisitionID());
		}
	    
		watch.stop();
		return result;
	}

	/**
	 * Get all imageAcquisitionIDs of entities of the given types. Prefer loading this from the OntRepo.
	 */
	public static Collection<String> getImageAcquisitonIDs(int ... types) {		
		Set<String> result = new TreeSet<String>();
		
		SRDBEndpoint srdb = new SRDBEndpoint();
		List<SpatialEntity> allEntities = srdb.getAll();
		
		for (SpatialEntity currentEntity : allEntities) {
			
			// With no types given, the result is empty; a type listed twice still adds the ID only
			// once, because the set drops duplicates.
			for (int type : types) {
				if (type == currentEntity.getType()) {
					result.add(currentEntity.getImageAcquisitionID());
				}
			}
		}
		
		return result;
	}

	/**
	 * Get all organ types of the database. Prefer loading this from the OntRepo.
	 */
	public static Collection<String> getOrganTypes() {
		Log4JStopWatch watch = new Log4JStopWatch("SRDBStatisticsCommons.getOrganTypes");
		Set<String> result = new TreeSet<String>();
		
		SRDBEndpoint srdb = new SRDBEndpoint();
		List<SpatialEntity> allEntities = srdb.getAll();
		
		for (SpatialEntity currentEntity : allEntities) {
			result.add(currentEntity.getAnatomicalEntity());
		}
	    
		watch.stop();
		return result;
	}

	/**
	 * Get all organ types of entities of the given types. Prefer loading this from the OntRepo.
	 * @param types
	 */
	public static Collection<String> getOrganTypes(int ... types) {		
		Set<String> result = new TreeSet<String>();
		
		SRDBEndpoint srdb = new SRDBEndpoint();
		List<SpatialEntity> allEntities = srdb.getAll();
		
		for (SpatialEntity currentEntity : allEntities) {
			for (int type : types) {
				if (type == currentEntity.getType()) {
					result.add(currentEntity.getAnatomicalEntity());
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Checks if thresholds are maintained for a point
	 * 
	 * @param point
	 */
    public static boolean isValid(Point3f point) {
    	
    	// test position coordinates
    	if (point.x > SRDBConfig.getInstance().getThresholdX()) return false;		
    	// The check is symmetric, so each coordinate must lie in the closed range from minus to
    	// plus the configured threshold; the boundary values count as valid.
    	if (point.y > SRDBConfig.getInstance().getThresholdY()) return false;		
    	if (point.z > SRDBConfig.getInstance().getThresholdZ()) return false;		
    	if (point.x < -SRDBConfig.getInstance().getThresholdX()) return false;		
    	if (point.y < -SRDBConfig.getInstance().getThresholdY()) return false;		
    	if (point.z < -SRDBConfig.getInstance().getThresholdZ()) return false;		
    	
		return true;
	}
    
    /**
     * Meant to export the current chart to an eps file; does nothing yet.
     * 
     * @param filename
     */
    public static void saveAsEps(String filename) {
    	// TODO: implement me
    }
    
    /**
     * Get total number of entities of the given types
     */
    public static int getTotalNumberOfSpatialEntities(int ... types) {
		Log4JStopWatch watch = new Log4JStopWatch("SRDBStatisticsCommons.getTotalNumberOfSpatialEntities");
		SRDBEndpoint srdbEndpoint = new SRDBEndpoint();
		List<SpatialEntity> allEntities = srdbEndpoint.getAll();
		
		int result = 0;
		
    	for (SpatialEntity currentEntity : allEntities) {
    		// A type listed twice counts each matching entity twice, because there is no set to
    		// absorb the repeat.
    		for (int type : types) {
				if (currentEntity.getType() == type) {
					result++;
				}
			}
		}
    	
		watch.stop();
		return result;
    }
}
