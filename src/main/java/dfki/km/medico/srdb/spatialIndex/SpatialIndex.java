/*
 * Holds one shared XTree of SpatialEntity objects, created empty from settings in a properties
 * file or loaded from a file. Either load or createSpatialIndex must run before size, insert or
 * search, since spatialIndex is null until then. The activated flag gates commit and search;
 * insert writes to the tree regardless of it.
 */
package dfki.km.medico.srdb.spatialIndex;

import de.lmu.ifi.dbs.dm.database.xtree.XTree;
import de.lmu.ifi.dbs.utilities.roi.MBR;

import dfki.km.medico.srdb.datatypes.SpatialEntity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import org.apache.log4j.Logger;

/**
 * Singleton wrapper around an XTree spatial index.
 */
public class SpatialIndex {

	private Properties properties;
	private static final Logger logger = Logger.getLogger(SpatialIndex.class.getCanonicalName());
	private boolean activated = false;
	
	private XTree<SpatialEntity> spatialIndex;
	
	/**
	 * Created lazily by the first getInstance call and reused afterwards.
	 */
	private static SpatialIndex instance = null;
	
	public static SpatialIndex getInstance() {
		if (instance == null) {
			instance = new SpatialIndex();
		}
		return instance;
	}
	
	protected SpatialIndex() {
		// Limits the XTree library's java.util.logging output to warnings and above.
		java.util.logging.Logger.getLogger(XTree.class.getName()).setLevel(Level.WARNING);
		properties = new Properties();
		try {
			// A missing or unreadable file is only printed, leaving the properties empty.
			properties.load(new FileInputStream("src/main/resources/spatialIndex.properties"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void load(String filename) throws IOException {
		// If XTree.load throws, activated keeps its previous value and the exception reaches the
		// caller.
		spatialIndex = XTree.load(filename);
		checkSpatialIndex();
		activated = true;
	}
	

	public void createSpatialIndex(String filename) {
		logger.debug("Trying to create new spatial index from scratch...");
		try {
			// Reads minEntries, maxEntries, dimensionality and overlap from the properties,
			// trimming whitespace before parsing.
			spatialIndex = new XTree<SpatialEntity>(filename,
									Integer.parseInt(properties.get("minEntries").toString().trim()), 
									Integer.parseInt(properties.get("maxEntries").toString().trim()),
									Integer.parseInt(properties.get("dimensionality").toString().trim()),
									Double.parseDouble(properties.get("overlap").toString().trim()),
									Integer.parseInt(properties.get("minEntries").toString().trim())
									);
			// Writes the new empty tree so the file exists before any insert.
			spatialIndex.commit();
			activated = true;
			logger.debug("Successfully created new Spatial Index");
			checkSpatialIndex();
		} catch (IOException e) {
			logger.error("Could not create a new Spatial Index at " + filename);
			e.printStackTrace();
			// A failed creation deactivates the index, so later commits are skipped and searches
			// return empty lists.
			activated = false;
		}
		
	}
	
	private void checkSpatialIndex() {
		logger.debug("# entities in the Spatial Index: " + spatialIndex.getCount());
	}
	
	public int size() {
		return spatialIndex.getCount();
	}
	
	/**
	 * Deactivating disables commit and search only; inserts still go into the tree.
	 */
	public void setActivated(boolean activated) {
		this.activated = activated;
	}
	
	public boolean isActivated() {
		return this.activated;
	}

	public void insert(List<SpatialEntity> list) {
		for (SpatialEntity entity : list) {
			logger.debug("adding SpatialEntity with ID" + entity.getId() + " to index.");
			insert(entity);
		}
		// One commit follows the whole batch rather than each entity.
		commit();
    }
	
	public void insert(SpatialEntity e) {
		// Keyed by the entity's primary key.
		spatialIndex.insert(e.getPrimaryKey(),e);
	}
	
	public void commit() {
		// Commits are skipped while deactivated, so inserts made then are not written by this
		// method. A failed commit is passed on to the caller, since the entities may not be
		// written.
		if (activated) {
			try {
				spatialIndex.commit();
			} catch (IOException e) {
				logger.error("IOException while commiting Spatial Index");
				e.printStackTrace();
				throw new UncheckedIOException(e);
			}
		}
	}
	
	public List<SpatialEntity> search(float x, float y, float z, float delta) {
		if (activated) {
			// The box is a cube of side 2 times delta centred on the point; for x=10, y=0, z=5 and
			// delta=2 it spans 8..12, -2..2 and 3..7.
			MBR searchRange = new MBR(new double[] {x-delta, y-delta, z-delta}, new double[]{x+delta, y+delta, z+delta});
			List<SpatialEntity>[] result = null;
			try {
				result = spatialIndex.rangeQuery(searchRange);
			} catch (IOException e) {
				logger.error("Could not perfrom rangeQuery() due to error in the spatial index.");
				e.printStackTrace();
				throw new UncheckedIOException(e);
			}
			// Only the first list of the array returned by rangeQuery is passed back.
			return result[0];
		} else {
			logger.warn("Spatial index deactivated; returning empty result.");
			return new LinkedList<SpatialEntity>();
		}
	}
}
