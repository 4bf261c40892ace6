package dfki.km.medico.srdb.datatypes;

import de.lmu.ifi.dbs.dm.data.DataObject;
import de.lmu.ifi.dbs.utilities.roi.MBR;

import dfki.km.medico.spatialdatatypes.DFKIMesh;
import dfki.km.medico.srdb.app.InconsistentSRDBException;
import dfki.km.medico.srdb.binarystore.BinaryStore;
import dfki.km.medico.srdb.binarystore.JavaNativeBinaryStore;
import dfki.km.medico.srdb.gui.shared.GuiCommons;
import dfki.km.medico.srdb.util.HibernateUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

import javax.media.j3d.BoundingBox;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.jgeom.core.util.Linef;
import net.jgeom.core.util.Trianglef;
import net.jgeom.ext.mesh.boolop.AnySurfaceBoolOpf;
import net.jgeom.ext.mesh.boolop.SimpleMerge;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;

/**
 * A Mesh object represents a spatial entity that consists of points and a
 * triangle index.
 */
public class Mesh extends SpatialEntityBase implements SpatialEntity {

  private static final long   serialVersionUID = -3741840596552510412L;
  public static int           type             = 2;

  private static final Logger logger           = Logger.getLogger(Mesh.class.getCanonicalName());

  /**
   * -1 means "not persisted"; with it, binary-store loading throws, and saving or deleting only
   * logs an error.
   */
  private long                id               = -1;

  /**
   * Transient, so Java serialization skips it; the index is stored separately in the binary store
   * under the mesh id.
   */
  private transient int[]     triangleIndex;

  private int                 numberOfPoints   = -1;
  private int                 numberOfTriangles= -1;

  private Point3f             centroid;

  private Double              volume;

  private Point3d             boundingBoxUpper = null;
  private Point3d             boundingBoxLower = null;
  
  /**
   * Transient, so a deserialized Mesh has a null store until setBinaryStore is called or
   * storeToBinaryStore resets it.
   */
  private transient BinaryStore binaryStore = JavaNativeBinaryStore.getInstance(); 
  /**
   * Instantiates a new empty mesh.
   */
  public Mesh() {

    this.points = null;
    this.triangleIndex = null;
    this.centerPoint = null;
    this.centroid = null;
    this.volume = null;
  }

  /**
   * Instantiates a mesh with the given mesh.
   * 
   * @param mesh The given mesh to be copied
   */
  public Mesh(final Mesh mesh) {

    try {
      this.points = mesh.getPoints();
      this.triangleIndex = mesh.getTriangleIndex();
    } catch (InconsistentSRDBException e) {
      e.printStackTrace();
    }
    
    this.imageAcquisitionID = mesh.imageAcquisitionID;
    this.anatomicalEntity = mesh.anatomicalEntity;

    // The points were just copied, so these getters recompute the center point, centroid and
    // volume instead of copying them. The id stays -1, so nothing is persisted here.
    this.centerPoint = this.getCenterPoint();
    this.centroid = this.getCentroid();
    this.volume = this.getVolume();
  }
  
	@Override
	public Model asUnifiedObject() {
		return asUnifiedVolume(RDF2Go.getModelFactory().createModel(), dfki.km.medico.tsa.generated.unified.Mesh.class);
	}

  /**
   * Calculates the center point of the bounding box.
   * 
   * @see <code>getCenterPoint()</code>
   */
@Deprecated
  public void calculateCenterPoint() {

    Point3d lower = new Point3d();
    Point3d upper = new Point3d();
    this.getBoundingBox().getLower(lower);
    this.getBoundingBox().getUpper(upper);
    upper.sub(lower);
    upper.scale(1d / 2d);
    lower.add(upper);
    this.centerPoint = new Point3f((float) lower.x, (float) lower.y, (float) lower.z);
    storeToHibernateDB();
  }

  /**
   * Calculates the centroid point a.k.a. center of mass or volumentric center of
   * the mesh object.
   */
  public void calculateCentroid() {

    double[] quotients = new double[2];
    quotients[0] = 1d / 6d;
    quotients[1] = 1d / 24d;

    double[] integrals = new double[4];
    Arrays.fill(integrals, 0.0d);

    Point3f pointA, pointB, pointC;

    // These bounds are never read; the bounding box is computed separately in getBoundingBox.
    double maxx = Integer.MIN_VALUE;
    double maxy = Integer.MIN_VALUE;
    double maxz = Integer.MIN_VALUE;
    double minx = Integer.MAX_VALUE;
    double miny = Integer.MAX_VALUE;
    double minz = Integer.MAX_VALUE;

    int[] localTriangleIndex = null;
    Point3f[] localPoints = null;

    try {
      localTriangleIndex = this.getTriangleIndex();
      localPoints = this.getPoints();
    } catch (InconsistentSRDBException e1) {
      // When loading fails, centroid stays null, so getVolume later unboxes a null volume and
      // throws NullPointerException.
      return;
    }

    try {
      // Each group of three consecutive entries is one triangle; a length that is not a multiple
      // of three, or an index beyond the points array, throws ArrayIndexOutOfBoundsException,
      // which is logged below and leaves volume and centroid unchanged.
      for (int i = 0; i < localTriangleIndex.length; i = i + 3) {
        pointA = localPoints[localTriangleIndex[i]];
        pointB = localPoints[localTriangleIndex[i + 1]];
        pointC = localPoints[localTriangleIndex[i + 2]];
        double a1 = pointB.x - pointA.x;
        double b1 = pointB.y - pointA.y;
        double c1 = pointB.z - pointA.z;
        double a2 = pointC.x - pointA.x;
        double b2 = pointC.y - pointA.y;
        double c2 = pointC.z - pointA.z;
        // (d0, d1, d2) is the cross product of edges AB and AC, so its direction, and with it the
        // sign of the volume, follows the winding order of the triangle.
        double d0 = b1 * c2 - b2 * c1;
        double d1 = a2 * c1 - a1 * c2;
        double d2 = a1 * b2 - a2 * b1;

        // calculate surface integral
        double[] f = calculateCentroidSubexpressions(pointA.x, pointB.x, pointC.x);
        // Only the x component of the normal feeds the volume term; by the divergence theorem,
        // summing x * n_x over a closed surface gives the enclosed volume.
        integrals[0] += d0 * f[0];
        integrals[1] += d0 * f[1];
        f = calculateCentroidSubexpressions(pointA.y, pointB.y, pointC.y);
        integrals[2] += d1 * f[1];
        f = calculateCentroidSubexpressions(pointA.z, pointB.z, pointC.z);
        integrals[3] += d2 * f[1];
      }

      // Volume uses 1/6 and the first moments use 1/24. For the unit tetrahedron with
      // outward-wound faces this gives volume 1/6 and a centroid of (0.25, 0.25, 0.25).
      integrals[0] *= quotients[0];
      integrals[1] *= quotients[1];
      integrals[2] *= quotients[1];
      integrals[3] *= quotients[1];

      // A mesh wound inward gives a negative volume; the centroid still comes out right, because
      // the moments change sign as well.
      this.volume = integrals[0];

      this.centroid = new Point3f();
      // A mesh with no triangles gives a volume of 0.0, so each coordinate becomes NaN (0/0)
      // instead of raising an exception.
      this.centroid.x = (float) (integrals[1] / this.volume);
      this.centroid.y = (float) (integrals[2] / this.volume);
      this.centroid.z = (float) (integrals[3] / this.volume);
    } catch (ArrayIndexOutOfBoundsException e) {
      logger.error(e);
    }
  }

  /**
   * Calculates the subexpressions for the center of mass.
   * 
   * @param w0 first factor
   * @param w1 second factor
   * @param w2 third factor
   * @return <code>[f1, f2, f3]</code>
   */
  private final double[] calculateCentroidSubexpressions(double w0, double w1,
      double w2) {

    double[] f = new double[3];
    // temp2 = w0² + w0·w1 + w1², and f[1] adds w2·(w0 + w1 + w2), giving the full symmetric
    // quadratic sum of the three coordinates. Example: w = (1, 2, 3) gives f[0] = 6 and f[1] = 1 +
    // 2 + 4 + 18 = 25.
    double temp0 = w0 + w1;
    double temp1 = w0 * w0;
    double temp2 = temp1 + w1 * temp0;

    f[0] = temp0 + w2;
    f[1] = temp2 + w2 * f[0];
    // The third entry is always zero and is never read by calculateCentroid.
    f[2] = 0.0;

    return f;
  }

  /**
   * Calculates the number of points in the entity.
   */
  public void calculateNumberOfPoints() {
	  if(this.points == null){
		  try {
			this.loadFromBinaryStore();
		} catch (InconsistentSRDBException e) {
			e.printStackTrace();
		}
	  }
	  
    this.numberOfPoints = this.points.length;
    this.numberOfTriangles = this.triangleIndex.length / 3;
    this.storeToHibernateDB();
  }

  /**
   * Calculates the number of triangles in the entity.
   */
  public void calculateNumberOfTriangles() {

	  if(this.triangleIndex == null){
		  try {
			this.loadFromBinaryStore();
		} catch (InconsistentSRDBException e) {
			e.printStackTrace();
		}
	  }
	  
    this.numberOfPoints = this.points.length;
    this.numberOfTriangles = this.triangleIndex.length / 3;
    this.storeToHibernateDB();
  }

  /*
   * (non-Javadoc)
   * 
   * @see dfki.km.medico.srdb.datatypes.SpatialEntity#compareTo(dfki.km.medico.srdb.datatypes.
   * SpatialEntity)
   */
    @Override
    public int compareTo(final SpatialEntity otherEntity) {

        // compare member variables for equality
        try {
            if (otherEntity instanceof Mesh) {

                // Any difference gives -1, so this is only an equality test, not an ordering; a
                // null anatomicalEntity throws NullPointerException.
                if (!this.anatomicalEntity.equals(((Mesh) otherEntity).anatomicalEntity)) {
                    logger.debug("different anatomical entities");
                    return -1;
                }
                if (!this.imageAcquisitionID.equals(((Mesh) otherEntity).imageAcquisitionID)) {
                    logger.debug("different imageAcquisitionID");
                    return -1;
                }
                if (this.getPoints().length != ((Mesh) otherEntity).getPoints().length) {
                    logger.debug("different length of getPoints()");
                    return -1;
                }
                if (this.getTriangleIndex().length != ((Mesh) otherEntity).getTriangleIndex().length) {
                    logger.debug("different length of getTriangleIndex()");
                    return -1;
                }

                for (int i = 0; i < this.getPoints().length; i++) {
                    if (!this.getPoints()[i].equals(((Mesh) otherEntity).getPoints()[i])) {
                        logger.debug("different point at index " + i);
                        return -1;
                    }
                }
                for (int i = 0; i < this.getTriangleIndex().length; i++) {
                    if (this.getTriangleIndex()[i] != ((Mesh) otherEntity).getTriangleIndex()[i]) {
                        logger.debug("different triangleIndex at index " + i);
                        return -1;
                    }
                }
            } else {
                return -1;
            }
        } catch (InconsistentSRDBException e) {
            logger.error(e);
            return -1;
        }

        return 0;
    }

    @Override
    public SpatialEntity computeIntersectionEntity(Mesh mesh) {

        // The cheap bounding-box test runs first, so meshes whose boxes do not overlap return null
        // without building triangle arrays. Both boxes may be computed and persisted here as a
        // side effect.
        if (!mesh.getBoundingBox().intersect(this.getBoundingBox())) {
            return null;
        }

        // calculated surface intersection of both meshes
        final AnySurfaceBoolOpf op = new AnySurfaceBoolOpf();

        TriangleArray array = null;
        TriangleArray array2 = null;
        try {
            array = this.getTriangleArray();
            array2 = mesh.getTriangleArray();
        } catch (InconsistentSRDBException e) {
            logger.error(e);
            return null;
        }

        // The mesh whose centroid has the smaller x is always passed as the first surface, so the
        // result does not depend on which mesh the call is made on.
        if (this.getCentroid().x < mesh.getCentroid().x) {
            op.combineSurface(array, array2, 0, new SimpleMerge());
        } else {
            op.combineSurface(array2, array, 0, new SimpleMerge());
        }

        final TriangleArray resultArr = op.getResultingSurface();

        Mesh result = new Mesh();
        result.setAnatomicalEntity(this.getAnatomicalEntity() + " intersects "
                + mesh.getAnatomicalEntity());

        result.setImageAcquisitionID(this.getImageAcquisitionID());

        // An empty result is reported as null, not as a mesh with no points; callers must handle
        // null for both "no overlap" and "empty result".
        if ((resultArr == null) || (resultArr.getVertexCount() == 0)) {
            return null;
        } else {

            // The result is unindexed: each vertex gets its own slot and triangleIndex is just
            // 0..n-1. Shared vertices are therefore duplicated.
            result.points = new Point3f[resultArr.getVertexCount()];
            // The result has no id, so it cannot load from or store to the binary store until
            // setId is called.
            result.triangleIndex = new int[result.points.length];
            for (int i = 0; i < result.triangleIndex.length; i++) {
                result.triangleIndex[i] = i;
            }
            for (int i = 0; i < result.points.length; i++) {
                result.points[i] = new Point3f();
                resultArr.getCoordinate(i, result.points[i]);
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see dfki.km.medico.srdb.datatypes.SpatialEntity#
     * computeIntersectionEntity(dfki.km.medico.srdb.datatypes.Point3D)
     */
    @Override
    public SpatialEntity computeIntersectionEntity(Point3D point) {

        // check if point is in bounding box
        if (this.getBoundingBox().intersect(new Point3d(point.getX(), point.getY(), point.getZ()))) {

            // check if point lies on one of the triangles
            Linef line = new Linef(point.getPoints()[0], this.getCentroid());
            Trianglef triangle = null;
            Point3f[] points;
            try {
                points = this.getPoints();
            } catch (InconsistentSRDBException e) {
                logger.error(e);
                return null;
            }
            // This reads the triangleIndex field directly; it has already been filled because
            // getPoints loads points and index together.
            for (int i = 0; i < this.triangleIndex.length; i = i + 3) {
                triangle = new Trianglef(points[this.triangleIndex[i]],
                        points[this.triangleIndex[i + 1]], points[this.triangleIndex[i + 2]]);
                // If the segment from the point to the centroid crosses any triangle, the point is
                // taken to be outside the surface and null is returned; otherwise the point itself
                // is returned as the intersection.
                if (triangle.intersection(line, 0f, 0f) != null) {
                    return null;
                }
            }

            return point;
        }

        return null;
    }

    @Override
    public Mesh computeUnifiedMesh(Mesh mesh) {

        final AnySurfaceBoolOpf op = new AnySurfaceBoolOpf();

        TriangleArray array = null;
        TriangleArray array2 = null;
        try {
            array = this.getTriangleArray();
            array2 = mesh.getTriangleArray();
        } catch (InconsistentSRDBException e) {
            logger.error(e);
            return null;
        }

        // The boolean-operation mode here is 3, where the intersection uses 0; the argument order
        // again follows the centroid x, and the label text is the same as for the intersection.
        if (this.getCentroid().x < mesh.getCentroid().x) {
            op.combineSurface(array, array2, 3, new SimpleMerge());
        } else {
            op.combineSurface(array2, array, 3, new SimpleMerge());
        }

        final TriangleArray resultArr = op.getResultingSurface();

        Mesh result = new Mesh();
        result.setAnatomicalEntity(this.getAnatomicalEntity() + " intersects "
                + mesh.getAnatomicalEntity());

        result.setImageAcquisitionID(this.getImageAcquisitionID());

        // Unlike the intersection, there is no null or empty check here, so a null resultArr
        // throws NullPointerException.
        result.points = new Point3f[resultArr.getVertexCount()];
        result.triangleIndex = new int[result.points.length];
        for (int i = 0; i < result.triangleIndex.length; i++) {
            result.triangleIndex[i] = i;
            result.points[i] = new Point3f();
        }
        resultArr.getCoordinates(0, result.points);

        return result;
    }

    /**
     * Deletes two serialization files with the IDs of the current mesh object
     * (one for the points and one for the triangles).
     */
    public void deleteFromDisc() {

        // With an unset id nothing is dropped; only an error is logged, and the message wording
        // refers to loading.
        if (this.id == -1) {
            logger.error("could not load serialized mesh because ID is not set");
        } else {
        	   binaryStore.drop(this.id + "-points");
        	   binaryStore.drop(this.id + "-triangleIndex");
        }
    }

    /**
     * Calculates the distance to a given floating point 3D point. An entity is
     * represented by a collection of points. The distance is then the distance
     * between the given point and the closest point in the collection.
     * 
     * @param x the first dimension of the 3D point
     * @param y the second dimension of the 3D point
     * @param z the third dimension of the 3D point
     * @return the distance to the closest point in the collection
     */
    @Override
    public float distanceTo(double x, double y, double z) {

        return this.distanceTo((float) x, (float) y, (float) z);
    }

    /**
     * Calculates the distance to a given floating point 3D point. An entity is
     * represented by a collection of points. The distance is then the distance
     * between the given point and the closest point in the collection.
     * 
     * @param x the first dimension of the 3D point
     * @param y the second dimension of the 3D point
     * @param z the third dimension of the 3D point
     * @return the distance to the closest point in the collection
     */
    @Override
    public float distanceTo(float x, float y, float z) {

        // With no points, or when loading fails, Float.MAX_VALUE is returned as the distance.
        float dmin = Float.MAX_VALUE;
        float currentDistance;
        try	{
	        for (Point3f p : this.getPoints()) {
	            Vector3f v = new Vector3f(x, y, z);
	            v.sub(p);
	            currentDistance = v.length();
	
	            if (currentDistance < dmin) {
	                dmin = currentDistance;
	            }
	        }
        } catch(InconsistentSRDBException e)	{
        	e.printStackTrace();
        }

        return dmin;
    }

    /**
     * Calculates the distance to a given integer 3D point. An entity is
     * represented by a collection of points. The distance is then the distance
     * between the given point and the closest point in the collection.
     * 
     * @param x the first dimension of the 3D point
     * @param y the second dimension of the 3D point
     * @param z the third dimension of the 3D point
     * @return the distance to the closest point in the collection
     */
    @Override
    public float distanceTo(int x, int y, int z) {

        return this.distanceTo((float) x, (float) y, (float) z);
    }

    public boolean equal(DataObject d) {

        if (d instanceof Mesh) {
            if (this.compareTo((Mesh) d) == 0) {
                return true;
            }

            return false;
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * dfki.km.medico.srdb.datatypes.SpatialEntity#getAnatomicalEntity()
     */
    @Override
    public String getAnatomicalEntity() {

        return this.anatomicalEntity;
    }

  /* (non-Javadoc)
   * @see dfki.km.medico.srdb.datatypes.SpatialEntity#getBoundingBox()
   */
	@Override
  public BoundingBox getBoundingBox() {

    // The box is computed only once and then cached, and it is persisted through Hibernate; later
    // changes to the points do not update it unless both bounds are reset to null.
    if (this.boundingBoxUpper == null || this.boundingBoxLower == null) {
      float minX = Float.MAX_VALUE;
      float minY = Float.MAX_VALUE;
      float minZ = Float.MAX_VALUE;

      // -Float.MAX_VALUE, not Float.MIN_VALUE, is the most negative float; MIN_VALUE is the
      // smallest positive value and would break all-negative coordinates.
      float maxX = -Float.MAX_VALUE;
      float maxY = -Float.MAX_VALUE;
      float maxZ = -Float.MAX_VALUE;

      if(this.points == null){
        try {
          this.loadFromBinaryStore();
        } catch (InconsistentSRDBException e1) {
          e1.printStackTrace();
        }
      }

      // With an empty points array the box is left inverted, lower at +MAX and upper at -MAX. If
      // loading failed, points is still null and this loop throws NullPointerException.
      for (Point3f point : this.points) {
        if (point.x > maxX) {
          maxX = point.x;
        }

        if (point.y > maxY) {
          maxY = point.y;
        }

        if (point.z > maxZ) {
          maxZ = point.z;
        }

        if (point.x < minX) {
          minX = point.x;
        }

        if (point.y < minY) {
          minY = point.y;
        }

        if (point.z < minZ) {
          minZ = point.z;
        }
      }

      this.boundingBoxUpper = new Point3d(maxX, maxY, maxZ);
      this.boundingBoxLower = new Point3d(minX, minY, minZ);

      storeToHibernateDB();
    }

    // A new BoundingBox is built from the cached corners on every call.
    return new BoundingBox(this.boundingBoxLower, this.boundingBoxUpper);
  }

    /**
     * @return the boundingBoxLower
     */
    public Point3d getBoundingBoxLower() {

        return this.boundingBoxLower;
    }

    /**
     * @return the boundingBoxUpper
     */
    public Point3d getBoundingBoxUpper() {

        return this.boundingBoxUpper;
    }

  @Override
  public Point3f getCenter() {
    if(this.centerPoint == null){
      this.calculateCenterPoint();
    }
    return this.centerPoint;

  }
    /**
     * Returns the centroid of the current mesh object. The centroid is
     * calculated dynamically if it has not been calculated yet.
     * 
     * @return the current centroid
     */
    @Override
    public Point3f getCentroid() {

        // After the first calculation the centroid, and with it the volume, is persisted through
        // Hibernate.
        if (this.centroid == null) {
            this.calculateCentroid();
            this.storeToHibernateDB();
        }

        return this.centroid;
    }

    /**
     * @return the id
     */
    @Override
    public long getId() {

        return this.id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * dfki.km.medico.srdb.datatypes.SpatialEntity#getImageAcquisitionID()
     */
    @Override
    public String getImageAcquisitionID() {

        return this.imageAcquisitionID;
    }

    /**
     * @return the minimumBoundingRectangle
     */
    public MBR getMBR() {

        BoundingBox java3DBoundingBox = this.getBoundingBox();

        Point3d lower = new Point3d();
        java3DBoundingBox.getLower(lower);

        Point3d upper = new Point3d();
        java3DBoundingBox.getUpper(upper);

        return new MBR(new double[] { lower.x, lower.y, lower.z }, new double[] { upper.x, upper.y,
                upper.z });
    }

    /**
     * @return the numberOfPoints
     */
    public int getNumberOfPoints() {

        // -1 marks "not yet counted"; counting loads the data and also fills numberOfTriangles.
        if (this.numberOfPoints == -1) {
            this.calculateNumberOfPoints();
        }

        return this.numberOfPoints;
    }

    /**
     * @return the numberOfTriangles
     */
    public int getNumberOfTriangles() {

        // Triangles are counted the same way as points; both counters are filled and persisted
        // together.
        if (this.numberOfTriangles == -1) {
            this.calculateNumberOfTriangles();
        }

        return this.numberOfTriangles;
    }

  @Override
  public Point3f[] getPoints() throws InconsistentSRDBException {
	  if(points == null){
		  this.loadFromBinaryStore();
	  }
	  return points;
  }

    /*
     * (non-Javadoc)
     * 
     * @see dfki.km.medico.srdb.datatypes.SpatialEntity#getTableRow()
     */
    @Override
    public Object[] getTableRow() {

        // The pattern ".0" prints one decimal and drops a leading zero, so 0.25 appears as ".2"
        // under the default half-even rounding.
        NumberFormat formatter = new DecimalFormat(".0");

        Object[] result = new Object[6];
        result[0] = this.getId();
        result[1] = "Mesh";
        result[2] = formatter.format(this.getCenter().x);
        result[3] = formatter.format(this.getCenter().y);
        result[4] = formatter.format(this.getCenter().z);
        result[5] = GuiCommons.getAnatomicalEntityWithoutNamespace(this.getAnatomicalEntity());

        return result;
    }

    /**
     * Returns the triangle array that consists of the mesh points and triangles.
     * If the points or triangle index data are not loaded yet, they will be loaded
     * automatically.
     * 
     * @return the triangle array
     */
    private TriangleArray getTriangleArray() throws InconsistentSRDBException {
    	Point3f[] points = this.getPoints();
        TriangleArray array;
        try {
          // The array gets one vertex per index entry, so mesh triangles are expanded to unshared
          // vertices. The vertex format 3 is COORDINATES | NORMALS.
          array = new TriangleArray(this.getTriangleIndex().length, 3);
          for (int i = 0; i < this.getTriangleIndex().length; i++) {
            array.setCoordinate(i, points[this.triangleIndex[i]]);
          }
        } catch (InconsistentSRDBException e) {
          logger.error(e);
          return null;
        }

        return array;
    }
    
    /**
     * @return the triangleIndex
     * @throws InconsistentSRDBException 
     */
    public int[] getTriangleIndex() throws InconsistentSRDBException {
    	if(triangleIndex == null){
    		this.loadFromBinaryStore();
    	}
    		return this.triangleIndex;
    	  
    }

    /*
     * (non-Javadoc)
     * 
     * @see dfki.km.medico.srdb.datatypes.SpatialEntity#getType()
     */
    @Override
    public int getType() {

        return type;
    }

    /**
     * Returns the volume of the mesh object bounded by the points and triangle
     * index.
     * 
     * @return the volume
     */
    @Override
    public double getVolume() {

        // volume is derived together with the centroid; a null centroid means the volume has not
        // been computed yet.
        if (this.centroid == null) {
            this.calculateCentroid();
        }

        return this.volume;
    }

    /**
     * Loads the points and triangle index from the binary store.
     * @throws InconsistentSRDBException 
     */
    @Deprecated
    public void loadFromBinaryStore() throws InconsistentSRDBException{

        if (this.id == -1) {
            throw new InconsistentSRDBException("ID is not set (currently==-1).");
        } else {
        	// Points and index are stored under the keys "<id>-points" and "<id>-triangleIndex",
        	// the same keys used by storeToBinaryStore and deleteFromDisc.
        	this.points = (Point3f[]) binaryStore.load(this.id + "-points");
        	this.triangleIndex = (int[]) binaryStore.load(this.id + "-triangleIndex");
        	if(this.points == null){
                throw new InconsistentSRDBException("could not load any points for Mesh " + this.id);
        	}
        	if(this.triangleIndex == null){
                throw new InconsistentSRDBException("could not load any triangle index data for Mesh " + this.id);
        	}
        }
    }

    /**
     * @param anatomicalEntity
     *          the anatomicalEntity to set
     */
    @Override
    public void setAnatomicalEntity(String anatomicalEntity) {

        this.anatomicalEntity = anatomicalEntity;
    }

    /**
     * @param binaryStore
     *          the binaryStore to set
     */
    public void setBinaryStore(BinaryStore binaryStore) {

        this.binaryStore = binaryStore;
    }

    /**
     * @param boundingBoxLower
     *          the boundingBoxLower to set
     */
    public void setBoundingBoxLower(Point3d boundingBoxLower) {

        this.boundingBoxLower = boundingBoxLower;
    }

    /**
     * @param boundingBoxUpper
     *          the boundingBoxUpper to set
     */
    public void setBoundingBoxUpper(Point3d boundingBoxUpper) {

        this.boundingBoxUpper = boundingBoxUpper;
    }

    /**
     * @param centroid
     *          the centroid to set
     */
    public void setCentroid(Point3f centroid) {

        this.centroid = centroid;
    }

    /*
     * (non-Javadoc)
     * 
     * @see dfki.km.medico.srdb.datatypes.SpatialEntity#setId(long)
     */
    @Override
    public void setId(long id) {

        this.id = id;
    }

    /**
     * @param imageAcquisitionID
     *          the imageAcquisitionID to set
     */
    @Override
    public void setImageAcquisitionID(String imageAcquisitionID) {

        this.imageAcquisitionID = imageAcquisitionID;
    }

    /**
     * @param numberOfPoints
     *          the numberOfPoints to set
     */
    public void setNumberOfPoints(int numberOfPoints) {

        this.numberOfPoints = numberOfPoints;
    }

    /**
     * @param numberOfTriangles
     *          the numberOfTriangles to set
     */
    public void setNumberOfTriangles(int numberOfTriangles) {

        this.numberOfTriangles = numberOfTriangles;
    }

    /**
     * @param points
     *          the points to set
     */
    public void setPoints(Point3f[] points) {

        this.points = points;
    }

    /**
     * @param triangleIndex
     *          the triangleIndex to set
     */
    public void setTriangleIndex(int[] triangleIndex) {

        this.triangleIndex = triangleIndex;
    }

    /**
     * @param volume
     *          the volume to set
     */
    public void setVolume(double volume) {

        this.volume = volume;
    }

    /**
     * Stores the points and triangle index data into the binary store. The keys
     * are the ID of the current mesh object with the suffix "-points" for the
     * point data and "-triangleIndex" for the triangle index.
     */
    public void storeToBinaryStore() {
        if (this.id == -1) {
            logger.error("could not save serialized mesh because ID is not set");
        } else if ( (points != null) && (triangleIndex != null)) {
        	// The store is always reset to the singleton here, so a store set through
        	// setBinaryStore is not used for saving.
        	binaryStore = JavaNativeBinaryStore.getInstance();
        	binaryStore.store(id + "-points", points);
        	binaryStore.store(id + "-triangleIndex", triangleIndex);
        } else {
			logger
					.debug("Not updating mesh data, because it is currently not loaded!");
		}
    }
    
    @Deprecated
  public void storeToHibernateDB() {

    // Entities without an id are not persisted; otherwise one update runs in its own transaction
    // on the current session.
    if (this.id != -1) {
      Session session = HibernateUtil.getSessionFactory().getCurrentSession();
      session.beginTransaction();
      session.update(this);
      session.getTransaction().commit();
    }
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {

    StringBuffer result = new StringBuffer();
    result.append("ID: ");
    result.append("\t\t");
    result.append(this.id);
    result.append("\n");
    result.append("type: ");
    result.append("\t\t\t");
    result.append(Mesh.class.getSimpleName());
    result.append("\n");
    result.append("# points: ");
    result.append("\t\t");
    result.append(this.getNumberOfPoints());
    result.append("\n");
    result.append("# triangles: ");
    result.append("\t\t");
    result.append(this.getNumberOfTriangles());
    result.append("\n");
    result.append("center point: ");
    result.append("\t\t");
    result.append(GuiCommons.printWithLimitedNumberOfDigits(this.getCenter()));
    result.append("\n");
    result.append("lowest point: ");
    result.append("\t\t");
    Point3d lowest = new Point3d();
    this.getBoundingBox().getLower(lowest);
    result.append(GuiCommons.printWithLimitedNumberOfDigits(lowest));
    result.append("\n");
    result.append("highest point: ");
    result.append("\t\t");
    Point3d highest = new Point3d();
    this.getBoundingBox().getUpper(highest);
    result.append(GuiCommons.printWithLimitedNumberOfDigits(highest));
    result.append("\n");
    result.append("anatomical entity: ");
    result.append("\t");
    result.append(GuiCommons.getAnatomicalEntityWithoutNamespace(this.anatomicalEntity));
    result.append("\n");
    result.append("image acquisition ID: ");
    result.append("\t");
    result.append(this.imageAcquisitionID);

    return result.toString();
  }

  /**
   * Unloads the Point3f and triangle index data.
   * This should be used restrainedly, because the point and triangle index data will be
   * lost unless it has been stored before using {@code storeToBinaryStore()}
   * and an assigned {@code id}.
   *
   */
  @Deprecated
  public void unloadPointData() {
	  // Once both are null, the next getter reloads them from the binary store by id; without an
	  // id they cannot be reloaded.
	  this.points = null;
	  this.triangleIndex = null;
  }

  public static Mesh fromDfkiMesh(DFKIMesh dfkiMesh, String anatomicalEntity,
      String imageAcquisitionID) {
    Mesh mesh = new Mesh();

    mesh.setAnatomicalEntity(anatomicalEntity);
    mesh.setImageAcquisitionID(imageAcquisitionID);
    // The new mesh has no id; both stores skip it until setId is called.
    mesh.setPoints(dfkiMesh.getParsedPoints());
    mesh.setTriangleIndex(dfkiMesh.getTriangles());

    return mesh;
  }

}
