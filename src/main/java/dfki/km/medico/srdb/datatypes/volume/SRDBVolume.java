/*
 * Models one imaging series as a sorted map from anatomical-entity key to spatial entity (meshes
 * or single points), loaded from the SRDB endpoint for the volume's id. Distance, angle, volume
 * and pluggable measure matrices are computed over the endpoint's entity-type list. match() aligns
 * another volume's entities to this one by mutating them in place: it applies a translation, a
 * scale, an Euler rotation and a second translation, and shows each stage in a visualizer. Mesh
 * centroids are recomputed after every transform so the next averaged measure sees the moved
 * geometry.
 */
package dfki.km.medico.srdb.datatypes.volume;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import dfki.km.medico.aperture.mhd.MHDFileExtractor;
import dfki.km.medico.srdb.app.InconsistentSRDBException;
import dfki.km.medico.srdb.config.SRDBRegistry;
import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.measures.AbstractAngularMeasure;
import dfki.km.medico.srdb.datatypes.measures.Measure;
import dfki.km.medico.srdb.datatypes.measures.TranslationCentroidMeasure;
import dfki.km.medico.srdb.datatypes.measures.XYZAngularCentroidMeasure;
import dfki.km.medico.srdb.datatypes.measures.ZYAngularPointMeasure;
import dfki.km.medico.srdb.datatypes.visual.VolumeVisualizer;
import dfki.km.medico.tsa.generated.unified.MHDFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.rdf.impl.RDFContainerFactoryImpl;

/**
 * Represents an image volume with spatial relations
 * 
 * 
 */
public class SRDBVolume {

	/**
	 * Logger
	 */
	private static final Logger logger = Logger.getLogger(SRDBVolume.class);
	/**
	 * Average distance between all structures
	 */
	private double avgDistance = 0.0d;

	/**
	 * Image metadata for the series; getOffSet dereferences it, and it stays null after the String
	 * constructor until setImgVolume is called.
	 */
	private SRDBIMGVolume imgVolume;
	/**
	 * Lookup key passed to retrieveEntitiesForID; for image-based volumes it is "dicom:series:"
	 * followed by the series id.
	 */
	private final String id;
    
	/**
	 * Both measure classes are instantiated reflectively with Class.newInstance, so each needs an
	 * accessible no-argument constructor.
	 */
	private final Class<XYZAngularCentroidMeasure> angleMeasure = XYZAngularCentroidMeasure.class;
	private final Class<ZYAngularPointMeasure> relativeAngleMeasure = ZYAngularPointMeasure.class;
	
	/**
	 * Bounding corners of all entities, filled only by determineMaxAndMinPoint and null until it
	 * runs.
	 */
	private Point3d max, min;
	/**
	 * Holds all spatial entities in a Map as <AnatomicalEntity, SpatialEntity>
	 */
	private final SortedMap<String, SpatialEntity> entities = Maps.newTreeMap();
    
    
    /**
	 * Instantiates an entity by an existing imageVolume
	 * 
	 * @param imgVolume
	 *            ImageVolume
	 */
	public SRDBVolume(SRDBIMGVolume imgVolume) {
		// imgVolume is assigned before retrieveSpatialEntities runs, but loading needs only id.
		this.imgVolume = imgVolume;
		// Example: series id "123" gives the id "dicom:series:123", which getInstance(String)
		// splits back at the last ':'.
		this.id = new StringBuilder("dicom:series:").append(
				imgVolume.getSeriesID()).toString();
		retrieveSpatialEntities();
	}

	/**
	 * Instantiates an entity
	 * 
	 * @param id
	 *            Identifier of the volume
	 */
	public SRDBVolume(String id) {
		// No image volume is set here, so getOffSet and initEntities fail until setImgVolume is
		// called.
		this.id = id;
		retrieveSpatialEntities();
	}
	
	/**
	 * Adds one value array to another array
	 * 
	 * @param array
	 *            Performs the add operation
	 * @param result
	 *            Result array
	 * @return
	 */
	private double[] addToArray(double[] array, double[] result) {
		// Accumulates in place: result is both mutated and returned, and array must be at least as
		// long as result.
		for (int i = 0; i < result.length; i++) {
			result[i] += array[i];
		}

		return result;
	}

	/**
	 * Computes angle between two entities
	 * 
	 * @param anatomicalEntity1
	 *            Unique identifier for the entity
	 * @param anatomicalEntity2
	 *            Unique identifier for the entity
	 * @return Array with angles
	 */
	private double[] computeAngle(String anatomicalEntity1,
			String anatomicalEntity2) {
		// Lookups are by anatomical-entity key; a type absent from this volume yields null and the
		// method returns null.
		SpatialEntity entity1 = entities.get(anatomicalEntity1);
		SpatialEntity entity2 = entities.get(anatomicalEntity2);

		AbstractAngularMeasure<?> measure;

		if (entity1 != null && entity2 != null) {
			try {
				// A fresh measure object is created for every pair, so no result state carries
				// over between calls.
				measure = angleMeasure.newInstance();
			} catch (final InstantiationException e) {
				logger.error("AngleMeasure is wrongly set", e);
				return null;
			} catch (final IllegalAccessException e) {
				logger.error("AngleMeasure is wrongly set", e);
				return null;
			}
			measure.compute(entity1, entity2, this);
			
			// The angular measure's result is treated as a double[]; the cast fails at runtime for
			// any other result type.
			return (double[]) measure.getResult();
		}
		return null;
	}

	/**
	 * Computes average angles between two volumes
	 * 
	 * @param volume
	 *            Volume to compare with
	 * @return Average angles
	 */
	private double[] computeAngleAverage(SRDBVolume volume) {
		XYZAngularCentroidMeasure instance;
		try {
			// Averages the angular measure over every anatomical entity present in both volumes;
			// the result feeds setEuler in match().
			instance = angleMeasure.newInstance();
		} catch (InstantiationException e) {
			logger.error("AngleMeasure is wrongly set", e);
			return null;
		} catch (IllegalAccessException e) {
			logger.error("AngleMeasure is wrongly set", e);
			return null;
		}		
		return computeMeasureAvg(volume, instance);
	}
	
	/**
	 * Calculates the average centroid of all entities
	 * 
	 * @return Average centroid
	 */
	private Point3f computeAvgCentroid() {
		Point3f avgCentroid = new Point3f(0.0f, 0.0f, 0.0f);
		double count = 0;

		for (SpatialEntity entity : entities.values()) {
			// Mesh centroids are recalculated from current point data before use, so a moved mesh
			// contributes its present position; other entities report their stored centroid.
			if (entity instanceof Mesh) {
				((Mesh) entity).calculateCentroid();
				avgCentroid.add(entity.getCentroid());
				count++;
				continue;
			}

			avgCentroid.add(entity.getCentroid());
			count++;

		}

		// With no entities count is 0 and the float division yields NaN components.
		avgCentroid.x = (float) (avgCentroid.x / count);
		avgCentroid.y = (float) (avgCentroid.y / count);
		avgCentroid.z = (float) (avgCentroid.z / count);
		return avgCentroid;
	}

	/**
	 * Calculates the average distance between all structures
	 * 
	 * @return Average distance
	 */
	private double computeAvgDistance() {
		// Counts each unordered pair once: 3 entities give 3 pairs, n entities give n(n-1)/2.
		int number = 0;
		final Set<SpatialEntity> entitySet = Sets.newHashSet(entities.values());

		for (SpatialEntity entity : entities.values()) {
			// Removing the outer entity from the set before the inner loop keeps a pair from being
			// counted twice and excludes self-distances.
			entitySet.remove(entity);

			for (SpatialEntity entity2 : entitySet) {
				number++;
				// Adds onto the field itself, so the sum is correct only when avgDistance starts
				// at 0, which getAvgDistance ensures before calling.
				avgDistance += entity.getCentroid().distance(
						entity2.getCentroid());
			}
		}
		// With fewer than two entities number is 0 and the result is NaN, or infinite when the sum
		// is nonzero.
		avgDistance /= number;
		return avgDistance;
	}
	
	/**
	 * Computes distance between two entities
	 * 
	 * @param anatomicalEntity1
	 *            Unique identifier for the entity
	 * @param anatomicalEntity2
	 *            Unique identifier for the entity
	 * @return Distance between the centroids, Integer.MAX_VALUE if one entity
	 *         is missing
	 */
	private double computeDistance(String anatomicalEntity1,
			String anatomicalEntity2) {
		SpatialEntity entity1 = entities.get(anatomicalEntity1);
		SpatialEntity entity2 = entities.get(anatomicalEntity2);

		// A missing entity gives Integer.MAX_VALUE as a sentinel, which the print routines render
		// as "n/a".
		if (entity1 != null && entity2 != null) {
			return entity1.getCentroid().distance(entity2.getCentroid());
		}
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Computes the measure between two entities
	 * 
	 * @param anatomicalEntity1
	 *            Unique identifier for the entity
	 * @param anatomicalEntity2
	 *            Unique identifier for the entity
	 * @return Object that was used for the measurement
	 */
	private Measure<?> computeMeasure(String anatomicalEntity1,
			String anatomicalEntity2, Class<Measure<?>> measureClass) {
		SpatialEntity entity1 = entities.get(anatomicalEntity1);
		SpatialEntity entity2 = entities.get(anatomicalEntity2);
		Measure<?> instance = null;

		if (entity1 != null && entity2 != null) {
			try {
				// Each call creates and computes a new measure, and that object is returned so
				// callers can read its result and metadata.
				instance = measureClass.newInstance();

				instance.compute(entity1, entity2, this);
			} catch (final InstantiationException e) {
				logger.error("Measure is wrongly set", e);
				return null;
			} catch (final IllegalAccessException e) {
				logger.error("Measure is wrongly set", e);
				return null;
			}
			return instance;
		}
		return null;
	}
	
	/**
	 * Computes average measure between two volumes
	 * 
	 * @param volume
	 *            Volume to compare with
	 * @return Average measure
	 */
	private double[] computeMeasureAvg(SRDBVolume volume, Measure<double[]> measure) {
		// Holds the running per-axis sum and then the per-axis mean; both the measure result and
		// this array are three-component.
		double[] result = new double[] { 0.0f, 0.0f, 0.0f };
		double count = 0.0f;

		SpatialEntity volumeEntity;
		Map<String, SpatialEntity> entityMap = Maps.newHashMap();

		// Indexes the other volume by anatomical entity; when a key repeats, a warning is logged
		// and the later entity replaces the earlier one.
		for (SpatialEntity volumeEntity2 : volume.entities.values()) {
			if (entityMap.get(volumeEntity2.getAnatomicalEntity()) != null) {
				logger.warn("Map container is not empty for anatomical entity: "
						+ volumeEntity2.getAnatomicalEntity());
			}
			entityMap.put(volumeEntity2.getAnatomicalEntity(), volumeEntity2);
		}

		volumeEntity = null;

		// Only entities present in both volumes contribute; unmatched ones are logged and skipped.
		for (SpatialEntity entity : entities.values()) {
			volumeEntity = entityMap.get(entity.getAnatomicalEntity());
			if (volumeEntity != null) {
				// The other volume's entity is passed first and this volume's second, so a
				// translation points from the other volume toward this one.
				measure.compute(volumeEntity, entity, this);
				// Reads the result immediately because the same measure instance is reused for the
				// next pair.
				addToArray(measure.getResult(), result);
				count++;
			} else {
				logger.warn("entity " + entity + " only in one volume");
			}
		}

		// Example: shared results (2,0,4) and (4,2,0) give (3,1,2). With no shared entities count
		// is 0 and every component becomes NaN.
		for (int i = 0; i < result.length; i++) {
			result[i] /= count;
		}

		return result;
	}
	
	/**
	 * Computes the measure between two entities
	 * 
	 * @param anatomicalEntity1
	 *            Unique identifier for the entity
	 * @param anatomicalEntity2
	 *            Unique identifier for the entity
	 * @return Object that was used for the measurement
	 */
	@SuppressWarnings("unchecked")
	private <T> AbstractAngularMeasure<T> computeRelativeAngles(
			String anatomicalEntity1,
			String anatomicalEntity2) {
		SpatialEntity entity1 = entities.get(anatomicalEntity1);
		SpatialEntity entity2 = entities.get(anatomicalEntity2);
		AbstractAngularMeasure<T> instance = null;

		if (entity1 != null && entity2 != null) {
			try {
				// Creates the relative-angle measure reflectively and computes it for the ordered
				// pair entity1, entity2.
				instance = (AbstractAngularMeasure<T>) relativeAngleMeasure.newInstance();
			} catch (final InstantiationException e) {
				logger.error("AngleMeasure is wrongly set", e);
			} catch (final IllegalAccessException e) {
				logger.error("AngleMeasure is wrongly set", e);			
			}
			
			instance.compute(entity1, entity2, this);
			return instance;
		}
		return null;
	}

	/**
	 * Computes scaling factors between two volumes.
	 * 
	 * @param volume
	 *            Volume to compare with
	 * @return Average scaling factors
	 */
	public double computeScalingFactors(SRDBVolume volume) {
		// Only the first element is used; the result is the ratio of average pairwise distances.
		// Example: 20 here and 10 in the other volume gives 2.0, the scale applied to the other
		// volume in match().
		double[] result = new double[] { 0.0f, 0.0f, 0.0f };
		double avgDistVolume;

		avgDistVolume = getAvgDistance();

		result[0] = avgDistVolume / volume.getAvgDistance();
		return result[0];
	}

	/**
	 * Computes scaling factors between two volumes.
	 * 
	 * @param volume
	 *            Volume to compare with
	 * @return Average scaling factors
	 */
	public double computeScalingFactorWithVolume(SRDBVolume volume) {
		// Ratio of average mesh volumes; it is NaN when either volume has no meshes.
		return getAvgVolume() / volume.getAvgVolume(); 
	}
	
	/**
	 * Computes average translation between two volumes.
	 * 
	 * @param volume
	 *            Volume to compare with
	 * @return Translation
	 */
	private double[] computeTranslationAverage(SRDBVolume volume) {
		// A new translation measure is created per call, so repeated translations in match() do
		// not share state.
		return computeMeasureAvg(volume, new TranslationCentroidMeasure());
	}
	
	/**
	 * Computes the volume of an entity
	 * 
	 * @param anatomicalEntity1
	 *            Unique identifier for the entity
	 * @return Volume of the mesh, Integer.MAX_VALUE if the entity is missing or
	 *         not a mesh
	 */
	private double computeVolume(String anatomicalEntity1) {
		// Integer.MAX_VALUE marks both a missing entity and a non-mesh entity; the print routines
		// turn values near it into "n/a".
		SpatialEntity entity1 = entities.get(anatomicalEntity1);

		if (entity1 == null) {
			return Integer.MAX_VALUE;
		}
		
		if (entity1 instanceof Mesh) {
			return ((Mesh) entity1).getVolume();
		}  else {
			// only for meshes
			return Integer.MAX_VALUE;
		}	
	}

	/**
	 * Computes position of all structures in volume
	 */
	private void determineMaxAndMinPoint() {
		// Corners start at the opposite extremes so the first entity's coordinates always replace
		// them.
		max = new Point3d(Integer.MIN_VALUE, Integer.MIN_VALUE,Integer.MIN_VALUE);
		min = new Point3d(Integer.MAX_VALUE, Integer.MAX_VALUE,Integer.MAX_VALUE);
		

		for (SpatialEntity entity : entities.values()) {
			if (entity instanceof Mesh) {
				Mesh mesh = (Mesh)entity;
				// The return value is discarded; this call comes before the bounding-box upper and
				// lower corners are read.
				mesh.getBoundingBox();
				
				Point3d point = mesh.getBoundingBoxUpper();
				max.x = Math.max(point.x, max.x);
				max.y = Math.max(point.y, max.y);
				max.z = Math.max(point.z, max.z);
				
                 point = ((Mesh)entity).getBoundingBoxLower();
				min.x = Math.min(point.x, min.x);
				min.y = Math.min(point.y, min.y);
				min.z = Math.min(point.z, min.z);
			} else {
				// Every non-mesh entity is cast to Point3D, so any other SpatialEntity subtype
				// throws ClassCastException here.
				Point3D pointEntity = (Point3D) entity;
				float x = pointEntity.getX();
				float y = pointEntity.getY();
				float z = pointEntity.getZ();
				
				
				
				max.x = Math.max(x, max.x);
				max.y = Math.max(y, max.y);
				max.z = Math.max(z, max.z);
				
				min.x = Math.min(x, min.x);
				min.y = Math.min(y, min.y);
				min.z = Math.min(z, min.z);
			}
		}

	}

	/**
	 * Unloads memory
	 */
	@Override
	public void finalize() {
		// Runs on garbage collection and releases mesh point data, the same work as unload().
		for (SpatialEntity entity : entities.values()) {
			if (entity instanceof Mesh) {
				((Mesh) entity).unloadPointData();
			}
		}

		try {
			// Any Throwable from the superclass finalizer is swallowed so the cleanup never
			// propagates an error.
			super.finalize();
		} catch (Throwable e) {
		}
	}

	private void formatPrint(String str) {
		// Left-justifies into a 35-character column with no line break, so callers print rows with
		// println.
		System.out.print(String.format("%1$-35s",str));
	}

	/**
	 * Returns average distance between all structures
	 * 
	 * @return Average distance
	 */
	public double getAvgDistance() {
		// Zero doubles as the not-yet-computed marker; the first call computes and caches, and
		// later calls reuse the cached value even after entities move.
		if (avgDistance == 0.0) {
			computeAvgDistance();
		}
		return avgDistance;
	}

	public double getAvgVolume() {
		double result = 0.0d;
		double count = 0.0d;
		
		// Only meshes contribute; point entities are ignored, and with no meshes the division 0/0
		// yields NaN.
		for (SpatialEntity entity : entities.values()) {
			if (entity instanceof Mesh) {
				result +=  ((Mesh) entity).getVolume();
				count++;
			}
		}
		
		return result /= count;
	}
	
	/**
	 * Returns centroid for one entity. Null if there's no centroid for the
	 * entity
	 * 
	 * @param anatomicalEntity
	 *            Unique identifier for a value
	 * @return Returns centroid
	 */
	private Point3f getCentroid(String anatomicalEntity) {
		// Returns null for an absent key instead of throwing.
		SpatialEntity entity = entities.get(anatomicalEntity);
		if (entity == null) {
			return null;
		}
		return entity.getCentroid();

	}

	public Map<String, SpatialEntity> getEntities() {
		// Returns the live internal map, so changes made through it alter this volume's entities
		// directly.
		return entities;
	}

	public String getId() {
		return id;
	}

	public double[] getOffSet() {
		// Requires imgVolume; it throws NullPointerException for a volume built from an id before
		// setImgVolume.
		return imgVolume.getOffset();
	}

	public SRDBIMGVolume getVolumeInfo() {
		return imgVolume;
	}

	/**
	 * Returns width height and depth of all structures combined
	 * 
	 * @return Array with Width Height and Depth
	 */
	private int[] getWidthHeightandDepth() {
		int[] values = new int[3];
		// Refreshes max and min from the current entity positions before the extent is taken.
		determineMaxAndMinPoint();

		Vector3d vector = new Vector3d();
		vector.sub(max, min);

		// Each extent is floored to an int. Example: max (10.7,5,3) and min (0.2,1,1) give a
		// difference of (10.5,4,2) and values (10,4,2).
		values[0] = (int) Math.floor(vector.x);
		values[1] = (int) Math.floor(vector.y);
		values[2] = (int) Math.floor(vector.z);

		return values;
	}
	
	/**
	 * Converts coordinates and sets new position to structures
	 */
	private void initEntities() {

		for (SpatialEntity entity : entities.values()) {
			try {

				if (entity instanceof Mesh) {
					// Mesh points are converted in place by the image volume; point entities have
					// their center written back as x, y, z.
					for (Point3f point : ((Mesh) entity).getPoints()) {
						imgVolume
								.setFloatVoxelCoordinates4RelativePoint(point);
					}
				} else {
					Point3f point = ((Point3D) entity).getCenter();
					((Point3D) entity).setX(point.x);
					((Point3D) entity).setY(point.y);
					((Point3D) entity).setZ(point.z);
				}
			} catch (InconsistentSRDBException e) {
				// A failing entity is logged and skipped, and the loop goes on with the rest.
				logger.error(e);
			}
		}

		// Recentring runs only after every coordinate is converted, so the average centroid comes
		// from the converted positions.
		setToVolumeCenterToAverageCentroid();
	}

	private void makeVis(SRDBVolume volume, String title) {
		// Opens a separate visualization window showing this volume and the given one together.
		VolumeVisualizer volumeVisualizer = new VolumeVisualizer();
		volumeVisualizer.addVolume(this);
		volumeVisualizer.addVolume(volume);

		volumeVisualizer.createVis();

		volumeVisualizer.createAndShowUniverse(title);
	}

	/**
	 * Matches the given volume to this volume; it transforms the entities of
	 * the given volume
	 * 
	 * @param volume
	 */
	public void match(SRDBVolume volume) {
		// move to center
		setToVolumeCenterToAverageCentroid();
		// This volume is centred first; the other volume's mesh centroids are refreshed so the
		// first translation average uses current positions.
		for (SpatialEntity entity : volume.entities.values()) {
			if (entity instanceof Mesh) {
				((Mesh) entity).calculateCentroid();
			}
		}

		makeVis(volume, "0 Before Transformation");

		// first translation
		double[] result = computeTranslationAverage(volume);

		// Translation by the mean centroid offset over shared entities, applied to the
		// other volume only.
		Transform3D t3d = new Transform3D();
		t3d.setTranslation(new Vector3d(result));
		transformVolume(t3d, volume);

		makeVis(volume, "1 After First Translation");

		// scaling
		double factor = computeScalingFactors(volume);

		// Uniform scale by the ratio of average pairwise distances; the other volume's
		// average may be a value cached before its translation.
		t3d = new Transform3D();
		t3d.setScale(factor);
		transformVolume(t3d, volume);

		makeVis(volume, "2 After Scaling");

		// rotation
		result = computeAngleAverage(volume);

		// Euler rotation from the averaged per-axis angles; new Vector3d(result) needs
		// exactly three components.
		t3d = new Transform3D();
		t3d.setEuler(new Vector3d(result));
		transformVolume(t3d, volume);

		makeVis(volume, "3 After Rotation");

		// second translation
		result = computeTranslationAverage(volume);

		// The translation is recomputed because scaling and rotation about the origin move
		// the centroids again.
		t3d = new Transform3D();
		t3d.setTranslation(new Vector3d(result));
		transformVolume(t3d, volume);

		makeVis(volume, "4 After Second Translation");
	}

	public void printOutDistances() throws URISyntaxException {
		// Distances come from getEntityTypes, while the header and row labels come from
		// getAllAnatomicalEntityTypes; row i of the matrix is labelled with entry i of the second
		// list.
		double[][] dists = retrieveDistances();
		List<String> entityTypes = Lists.newArrayList(SRDBRegistry
				.getInstance().getSrdbEndpoint()
				.getAllAnatomicalEntityTypes());
		for (String string : entityTypes) {
			// A URI fragment, the part after '#', is printed as a short label when present;
			// otherwise the full string is printed.
			URI uri = new URI(string);
			 if(uri.getFragment()!=null)
				formatPrint(uri.getFragment());
			else
				formatPrint(string);
			}
		System.out.println();
		for (int i = 0; i < dists.length; i++) {
			double[] ds = dists[i];
			URI uri = new URI(entityTypes.get(i));
			if(uri.getFragment()!=null)
				formatPrint(uri.getFragment());
			else
				formatPrint(uri.toString());
			
			for (double d : ds) {
				// Values within 1000 of Integer.MAX_VALUE are the missing-entity sentinel from
				// computeDistance and print as "n/a".
				if(d>=Integer.MAX_VALUE-1000){
					formatPrint("n/a");
				}else{
					formatPrint(String.valueOf(d));
				}
			}
			System.out.println();
		}
	}

	private void printOutVolumes() throws URISyntaxException {
		double[] volumes = retrieveVolumes();
		List<String> entityTypes = SRDBRegistry
				.getInstance().getSrdbEndpoint()
				.getAllAnatomicalEntityTypes();
		for (String string : entityTypes) {
			URI uri = new URI(string);
			if(uri.getFragment()!=null)
				formatPrint(uri.getFragment());
			else
				formatPrint(string);
			}
		System.out.println();
		for (double d : volumes) {
			// Catches the Integer.MAX_VALUE sentinel from computeVolume for missing or non-mesh
			// entities.
			if(d>=Integer.MAX_VALUE-1000){
				formatPrint("n/a");
			}else{
				formatPrint(String.valueOf(d));
			}
		}
		System.out.println();
	}
	
	/**
	 * Computes angle between two entities
	 * 
	 * @return Array with angles
	 */
	public double[][][] retrieveAngles() {
		List<String> types = SRDBRegistry.getInstance()
				.getSrdbEndpoint().getEntityTypes();
		double[] angle = new double[] { 0.0f, 0.0f };
		// Symmetric matrix indexed by entity-type order; each pair is computed once and the same
		// array object is stored at [i][j] and [j][i], and pairs with a missing entity hold null.
		double[][][] angles = new double[types.size()][types.size()][3];

		for (int i = 0; i < angles.length; i++) {
			angles[i][i] = new double[] { 0.0f, 0.0f };
			for (int j = i + 1; j < angles[i].length; j++) {
				// Writes i < j and mirrors the value to [j][i].
				angle = computeAngle(types.get(i), types.get(j));
				angles[i][j] = angle;
				angles[j][i] = angle;
			}
		}
		return angles;
	}

	/**
	 * Computes distances between all entities
	 * 
	 * @return Matrix of distances between the entities
	 */
	public double[][] retrieveDistances() {
		List<String> types = SRDBRegistry.getInstance()
				.getSrdbEndpoint().getEntityTypes();
		double dist = 0.0f;
		// Symmetric with a zero diagonal; a pair missing an entity holds Integer.MAX_VALUE.
		double[][] dists = new double[types.size()][types.size()];

		for (int i = 0; i < dists.length; i++) {
			dists[i][i] = 0.0f;
			for (int j = i + 1; j < dists[i].length; j++) {
				dist = computeDistance(types.get(i), types.get(j));
				dists[i][j] = dist;
				dists[j][i] = dist;
			}
		}
		return dists;
	}

	/**
	 * Computes the measures between all entities
	 * 
	 * @return Array which holds the objects that were used for the measurement
	 */
	public Measure<?>[][] retrieveMeasure(Class<Measure<?>> measureClass) {
		List<String> types = SRDBRegistry.getInstance()
				.getSrdbEndpoint().getEntityTypesAsURIs();
		Measure[][] measures = new Measure[types.size()][types.size()];
		try {
			// An extra instance is created only to ask isSymmetric. When symmetric, only cells
			// with j > i are filled and the diagonal and lower triangle stay null; otherwise every
			// off-diagonal ordered pair is computed.
			if (measureClass.newInstance().isSymmetric()) {

				for (int i = 0; i < measures.length; i++) {
					for (int j = i + 1; j < measures[i].length; j++) {
						measures[i][j] = computeMeasure(types.get(i),
								types.get(j), measureClass);
					} 		
				}
			} else {
				for (int i = 0; i < measures.length; i++) {
					for (int j = 0; j < measures[i].length; j++) {
						if (i == j) {
							measures[i][j] = null;
						} else {
							measures[i][j] = computeMeasure(types.get(i),
									types.get(j), measureClass);
						}
					}
				}
			}

		} catch (InstantiationException e) {
			// On an instantiation failure the matrix is returned as filled so far, possibly all
			// null.
			logger.error(e);
		} catch (IllegalAccessException e) {
			logger.error(e);
		}
		return measures;
	}
	
	/**
	 * Computes relative angles between all entities
	 * 
	 * @return Array which holds the objects that were used for the measurement
	 */
	@SuppressWarnings("unchecked")
	public <T> AbstractAngularMeasure<T>[][] retrieveRelativeAngles() {
		List<String> types = SRDBRegistry.getInstance()
				.getSrdbEndpoint().getEntityTypes();
		AbstractAngularMeasure[][] measures = new AbstractAngularMeasure[types
				.size()][types.size()];
		for (int i = 0; i < measures.length; i++) {
			// j starts at i + 1, so only the upper triangle is computed; the diagonal and lower
			// triangle remain null.
			for (int j = i + 1; j < measures[i].length; j++) {
				if (i == j) {
					measures[i][j] = null;
				} else {
					measures[i][j] = computeRelativeAngles(types.get(i),
							types.get(j));
				}
			}
		}
		return measures;
	}

	private void retrieveSpatialEntities() {
		// Each entity is keyed by its anatomical entity; if two share a key, the later one
		// replaces the earlier in the sorted map.
		Collection<SpatialEntity> set = SRDBRegistry
				.getInstance().getSrdbEndpoint().retrieveEntitiesForID(id);

		for (SpatialEntity spatialEntity : set) {
			entities.put(spatialEntity.getAnatomicalEntity(), spatialEntity);
		}
	}

	/**
	 * Computes volumes of all entities
	 * 
	 * @return Array which holds the volume of each entity type
	 */
	public double[] retrieveVolumes() {
		List<String> types = SRDBRegistry.getInstance()
		.getSrdbEndpoint().getAllAnatomicalEntityTypes();
		// One slot per anatomical entity type, in the endpoint's order, holding the mesh volume or
		// the Integer.MAX_VALUE sentinel.
		double[] volumes = new double[types.size()];

		for (int i = 0; i < volumes.length; i++) {
			volumes[i] = computeVolume(types.get(i));
		}
		return volumes;
	}
	
	public void setImgVolume(SRDBIMGVolume imgVolume) {
		this.imgVolume = imgVolume;
	}
	
	/**
	 * Sets coordinates of all structures so that the origin is the average
	 * centroid of all structures.
	 */
	public void setToVolumeCenterToAverageCentroid() {
		// The average centroid is taken once before any point moves, so every entity is shifted by
		// the same vector.
		Point3f avgCentroid = computeAvgCentroid();

		for (SpatialEntity entity : entities.values()) {
			try {
				if (entity instanceof Mesh) {

					for (Point3f point : ((Mesh) entity).getPoints()) {
					    // Mesh points are shifted in place, and the centroid with them, without
					    // storing it.
					    point.sub(avgCentroid);
					}
					((Mesh) entity).getCentroid().sub(avgCentroid);
				} else {
					Point3f point = ((Point3D) entity).getCenter();
					// For point entities the center is shifted and written back through the x, y
					// and z setters.
					point.sub(avgCentroid);
					((Point3D) entity).setX(point.x);
					((Point3D) entity).setY(point.y);
					((Point3D) entity).setZ(point.z);
				}
			} catch (InconsistentSRDBException e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Transforms all structures of the given volume with a matrix
	 * 
	 * @param transform3d
	 */
	private void transformVolume(Transform3D transform3d, SRDBVolume volume) {
		// Only the given volume's entities are changed; this volume stays fixed as the reference.
		for (SpatialEntity entity : volume.entities.values()) {
			try {
				if (entity instanceof Mesh) {
					for (Point3f point : ((Mesh) entity).getPoints()) {
						transform3d.transform(point);
					}
				} else if (entity instanceof Point3D) {
					Point3f point = ((Point3D) entity).getCenter();
					transform3d.transform(point);
					((Point3D) entity).setX(point.x);
					((Point3D) entity).setY(point.y);
					((Point3D) entity).setZ(point.z);
				}
			} catch (InconsistentSRDBException e) {
				logger.error(e);
			}
		}

		// Centroids are recomputed after all points move so later averaged measures in match() use
		// the transformed positions.
		for (SpatialEntity entity : volume.entities.values()) {
			if (entity instanceof Mesh) {
				((Mesh) entity).calculateCentroid();
			}
		}
	}

	/**
	 * Unloads the point data of all meshes
	 */
	public void unload() {
		// Releases mesh point data without removing entities from the map.
		for (SpatialEntity entity : entities.values()) {
			if (entity instanceof Mesh) {
				((Mesh) entity).unloadPointData();
			}
		}
	}
	
  /***
	 * Converts a stored image file description (MHD) to a Java object
	 * 
	 * @param imgFile
	 *            Path of the MHD file
	 * @return Object representation
	 * @throws FileNotFoundException
	 */
	public static MHDFile createMHDFileInstance(String imgFile)
			throws FileNotFoundException {
		// Extracts MHD header metadata into an RDF container and then reads it back as an MHDFile
		// resource.
		final MHDFileExtractor extract = new MHDFileExtractor();
		final RDFContainerFactoryImpl factory = new RDFContainerFactoryImpl();
		final RDFContainer result = factory
				.newInstance("urn:dicom:sptest");

		final File f = new File(imgFile);

		final FileInputStream in = new FileInputStream(f);

		org.ontoware.rdf2go.model.node.URI uri = new URIImpl("file://" + f.toString());

		extract.extract(uri, in, null, null, result);

		uri = new URIImpl("mhd:" + uri.toString());

		return MHDFile.getInstance(result.getModel(),
				uri);
	}

	public static SRDBVolume getInstance(File imgFile) {
		try {
			// Returns null and logs a warning when the file does not exist, instead of propagating
			// FileNotFoundException.
			return getInstance(createMHDFileInstance(imgFile.getAbsolutePath()));
		} catch (FileNotFoundException e) {
			logger.warn("File not found: " + imgFile);
		}
		return null;
	}
	
	/**
	 * Creates a SRDB Object based on a MHD File
	 * 
	 * @param file img file
	 * @return new SRDBVolume
	 */
	public static SRDBVolume getInstance(MHDFile file) {
		logger.debug("Loading: " + file);		
		// The image volume is built from the MHD description, and its series id then forms the
		// lookup id "dicom:series:<id>".
		SRDBIMGVolume img = new SRDBIMGVolume(file);
		return new SRDBVolume(img);
	}

	public static SRDBVolume getInstance(String id) {
		logger.debug("Loading Volume with id: " + id);
		SRDBVolume vol = new SRDBVolume(id);
		SRDBIMGVolume imgVol = new SRDBIMGVolume();
		// Keeps the text after the last ':' as the series id; an id without ':' is used whole
		// because lastIndexOf returns -1.
		imgVol.setSeriesID(id.substring(id.lastIndexOf(":") + 1));
		vol.setImgVolume(imgVol);
		return vol;
	}

	public static void main(String[] arg) throws URISyntaxException {		
		// Only loads the log4j configuration from a path relative to the working directory;
		// nothing else runs.
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
	}

}
