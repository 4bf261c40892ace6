/*
 * Holds the state shared by points and meshes: strings for anatomical entity and image
 * acquisition, the numeric id, the cached points, center point, class number and weight. It also
 * provides the operations built only on the abstract getPoints, getCentroid and getId. Subclasses
 * export through asUnifiedVolume: it opens the model, creates a Volume named after the image
 * acquisition, adds one mesh or 3D-point segment and attaches an annotation from
 * makeImageAnnotation. Intersection with a general SpatialEntity is routed to the typed overloads
 * of the concrete subclass. The primary key is derived from id, and setPrimaryKey and setWeight
 * ignore their input.
 */
package dfki.km.medico.srdb.datatypes;

import com.google.common.collect.Sets;

import dfki.km.medico.srdb.app.InconsistentSRDBException;
import dfki.km.medico.srdb.datatypes.measures.Measure;
import dfki.km.medico.srdb.gui.shared.GuiCommons;
import dfki.km.medico.tsa.generated.unified.AnatomicalEntity;
import dfki.km.medico.tsa.generated.unified.ImageAnnotation;
import dfki.km.medico.tsa.generated.unified.ImageAnnotationGuess;
import dfki.km.medico.tsa.generated.unified.InformationElement;
import dfki.km.medico.tsa.generated.unified.Volume;
import dfki.km.medico.tsa.generated.unified.VolumeSegment;
import dfki.km.medico.tsa.generated.unified.VolumeSegmentPoint3D;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Set;

import javax.vecmath.Point3f;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

/**
 * The Class SpatialEntityBase provides common methods and fields for spatial entity classes.
 */
public abstract class SpatialEntityBase implements SpatialEntity, Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 4324678721306094640L;
	private final static transient Logger		logger				= Logger.getLogger(SpatialEntityBase.class);

	/** The anatomical entity that is represented by this {@link SpatialEntity} */
	protected String						anatomicalEntity;

	/** The image acquisition in which this entity is found. */
	protected String						imageAcquisitionID;

	/** The ID of this entity. */
	protected long							id;

	/**
	 * Transient, so it is left out of serialization and reads back as null under default
	 * deserialization. getNormalizedPoints reads this field directly, not getPoints.
	 */
	protected transient Point3f[] points;

	/**
	 * Set only through setCenterPoint and separate from getCenter; it stays null until set.
	 */
	protected Point3f centerPoint = null;

	/** The spatial index ID */
	protected String spatialIndexPrimaryKey;

	/**
	 * Weight associated with this SpatialEntity. This is currently not utilized.
	 */
	protected double weight = 1.0;

	/**
	 * Holds 0 until setClassNr is called.
	 */
	private int classNr;

	/** Serves unique identifiers for Medico image annotations. */
	private static int imageAnnotationCounter = 0;

	/**
	 * Each subclass builds its own RDF form; Point3D does so through asUnifiedVolume with a point
	 * segment.
	 */
	public abstract Model asUnifiedObject();

	/**
	 * Writes this entity into the given model as a volume containing one
	 * segment of the given class (a unified mesh or a 3D point segment).
	 * @param newModel the model to fill
	 * @param segmentClass the class of the segment to create
	 * @return the filled model
	 */
	protected Model asUnifiedVolume(Model newModel, java.lang.Class segmentClass) {
		// The model is opened before any node is added and is returned still open, so the caller
		// owns closing it.
		newModel.open();
		// The volume URI depends only on the image acquisition, so all entities from one
		// acquisition name the same volume.
		Volume volume = new Volume(newModel, getImageAcquisitionID() + ":volume", true);
		VolumeSegment segment = null;
		// Takes the text after the last colon, so "a:b:c" gives "c". With no colon, lastIndexOf
		// returns -1 and the whole string is used. A null image acquisition ID throws here.
		String seriesInstanceID = getImageAcquisitionID()
				.substring(getImageAcquisitionID().lastIndexOf(":") + 1);
		volume.setSeriesInstanceID(seriesInstanceID);
		// For acquisition "a:b" and id 7 this gives "urn:a:b:entity:7"; entities still at the
		// default id 0 share one URN.
		String urn = "urn:" + getImageAcquisitionID() + ":entity:" + getId();
		Object segmentNode;
		// Only the unified Mesh class selects a mesh node; any other class, including
		// VolumeSegmentPoint3D, produces a point segment.
		if (segmentClass.equals(dfki.km.medico.tsa.generated.unified.Mesh.class)) {
			segmentNode = new dfki.km.medico.tsa.generated.unified.Mesh(newModel, urn, true);
		} else {
			segmentNode = new VolumeSegmentPoint3D(newModel, urn, true);
		}
		((VolumeSegment) segmentNode).setSeriesInstanceID(seriesInstanceID);
		volume.addComponent((InformationElement) segmentNode);

		// The annotation is created in the same model and attached to the segment, not to the
		// volume.
		ImageAnnotation anno = makeImageAnnotation(newModel);
		if (anno != null) {
			((VolumeSegment) segmentNode).addAnnotation(anno);
		}

		return newModel;
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#computeIntersectionEntity(dfki.km.medico.srdb.datatypes.SpatialEntity)
	 */
	@Override
	public SpatialEntity computeIntersectionEntity(SpatialEntity entity) {
		// Dispatch by runtime type. An implementation that is neither Point3D nor Mesh gets null,
		// the same result as no intersection.
		if (entity instanceof Point3D) {
			return computeIntersectionEntity((Point3D) entity);
		} else if (entity instanceof Mesh) {
			return computeIntersectionEntity((Mesh) entity);
		} else {
			return null;
		}
	}

	/**
	 * Passes null as the third argument. The measure is filled in place and the same object is
	 * returned.
	 */
	public <T> Measure<T> computeMeasure(Measure<T> measure, SpatialEntity entity) {
		measure.compute(this, entity, null);
		return measure;
	}

	/**
	 * Returns the Minkowski convolution of the two lists of points.<br/>
	 * Be careful: Running time is O(n^2)!
	 * @param ps the points to convolve with this entity
	 * @return the convolution
	 * @throws InconsistentSRDBException 
	 */
	protected Set<Point3f> computeMinkowskiConvolution(Point3f[] ps) throws InconsistentSRDBException {
		// Pairwise sums of this entity's points and ps. The hash set drops duplicate sums because
		// Point3f equality is by value. For {(0,0,0),(1,0,0)} with itself the four sums give 3
		// entries: (0,0,0), (1,0,0), (2,0,0).
		Set<Point3f> pset = Sets.newHashSet();
		for (Point3f p1 : getPoints()) {
			for (Point3f p2 : ps) {
				// A new Point3f for each sum, so the set entries share no objects with the inputs.
				Point3f sum = new Point3f();
				sum.add(p1, p2);
				pset.add(sum);
			}
		}
		return pset;
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#getAnatomicalEntity()
	 */
	@Override
	public String getAnatomicalEntity() {
		return anatomicalEntity;
	}

	/**
	 * Returns the center point of this entity.
	 * 
	 * @return the center point, or null if not set
	 */
	public Point3f getCenterPoint() {
		return centerPoint;
	}

	/**
	 * Get class number. Returns 0 if not set.
	 * 
	 * @return class number
	 */
	public int getClassNr() {
		return classNr;
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#getId()
	 */
	@Override
	public long getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#getImageAcquisitionID()
	 */
	@Override
	public String getImageAcquisitionID() {
		return imageAcquisitionID;
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#getInvertedPoints()
	 */
	@Override
	public Point3f[] getInvertedPoints() throws InconsistentSRDBException {
		// Uses getPoints, so the subclass decides the source, and shadows the field. Each result
		// is a new point with every coordinate negated, for example (1,-2,3) becomes (-1,2,-3).
		Point3f[] points = this.getPoints();
		Point3f[] invPoints = new Point3f[points.length];
		for (int i = 0; i < invPoints.length; i++) {
			invPoints[i] = new Point3f(points[i]);
			invPoints[i].negate(points[i]);
		}
		return invPoints;
	}

	/**
	 * Returns a version of the points that are normalized around (0, 0, 0), i.e., where
	 * the first moment is moved to the origin.
	 * 
	 * Note that the points in this object will not be modified by these methods.<br/>
	 * Warning: This method creates a copy of the Point3f objects and thus may have
	 * impacts on the runtime and memory usage of your application.
	 * 
	 * @return a normalized copy of the point set
	 */
	protected Point3f[] getNormalizedPoints() {
		// Subtracting the centroid moves it to the origin: points (1,1,1) and (3,3,3) with
		// centroid (2,2,2) become (-1,-1,-1) and (1,1,1).
		Point3f center = this.getCentroid();
		// copyOf copies only references, so each entry is replaced by a new Point3f before sub;
		// otherwise the entity's own points would be shifted.
		Point3f[] normalizedPoints = Arrays.copyOf(this.points, this.points.length);
		for (int i = 0; i < normalizedPoints.length; i++) {
			normalizedPoints[i] = new Point3f(normalizedPoints[i]);
			normalizedPoints[i].sub(center);
		}
		return normalizedPoints;
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#getPrimaryKey()
	 */
	@Override
	public String getPrimaryKey() {
		// For id 42 the key is "42". Read through getId, so a Mesh, which keeps its id in its own
		// field, gets its own key too.
		return "" + getId();
	}

	/**
	 * Get the weight of this SpatialEntity. Defaults to 1.0.
	 * 
	 * @return weight
	 */
	public double getWeight() {
		return weight;
	}

	/**
	 * Returns a new image annotation for this entity's anatomical entity.
	 */
	protected ImageAnnotation makeImageAnnotation(Model newModel) {
		// The counter is static, shared by all entities and increased on every call, so even the
		// same entity gets a new annotation URN each time. The first call for acquisition "a:b"
		// gives "urn:a:b:annotation:0".
		String urn = "urn:" + getImageAcquisitionID() + ":annotation:" + imageAnnotationCounter++;
		ImageAnnotation anno = new ImageAnnotation(newModel, urn, true);
		// Every annotation is marked as annotated by the same fixed guess node.
		anno.addAnnotatedBy(new ImageAnnotationGuess(newModel, "http://annotator.example/service/Detection.exe", true));
		try {
			// The node URN joins the annotation URN with the entity name stripped of its
			// namespace, while its type is the full anatomical entity string as a URI.
			AnatomicalEntity ent = new AnatomicalEntity(newModel, urn + ":anatomicalEntity:"
					+ GuiCommons.getAnatomicalEntityWithoutNamespace(getAnatomicalEntity()), true);
			ent.setType(new URIImpl(getAnatomicalEntity()));
			anno.addAnatomicalAnnotation(ent);
		} catch (IllegalArgumentException e) {
			logger.error(e);
		}

		return anno;
	}

	/**
	 * Sets the anatomical entity that is represented by this SpatialEntity.
	 * 
	 * @param anatomicalEntity the anatomical entity the SpatialEntity represents, as URI
	 * reference
	 */
	@Override
	public void setAnatomicalEntity(String anatomicalEntity) {
		this.anatomicalEntity = anatomicalEntity;
	}

	/**
	 * Set the center point of this entity; returned by getCenterPoint().
	 * 
	 * @param centerPoint the center point
	 */
	public void setCenterPoint(Point3f centerPoint) {
		// Keeps the given reference, so later changes to that Point3f show through getCenterPoint.
		this.centerPoint = centerPoint;
	}

	/**
	 * Set class number.
	 * 
	 * @param classNr class number
	 */
	public void setClassNr(int classNr) {
		this.classNr = classNr;
	}

	/**
	 * Set ID.
	 * 
	 * @param id the ID
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setImageAcquisitionID(String imageAcquisitionID) {
		this.imageAcquisitionID = imageAcquisitionID;
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#setPrimaryKey(java.lang.String)
	 */
	@Override
	public void setPrimaryKey(String id) {
		// The key always comes from id; change it through setId.
		logger.debug("Ignoring setPrimaryKey() on instances of SpatialEntity; value discarded!");
	}

	/**
	 * Setting the weight is not supported; the value is ignored and an error is logged.
	 * 
	 * @param weight the weight
	 */
	public void setWeight(double weight) {
		// The argument is discarded and the weight stays at 1.0.
		logger.error("You should not call Mesh.setWeight()!");
	}
}
