/*
 * Holds one point in space as three float coordinates, together with the anatomical entity and
 * image acquisition strings kept in SpatialEntityBase. Constructors and double setters narrow
 * their input to float, and every later calculation works on those floats. The shape queries
 * (points, bounding box, MBR, center, centroid) each build a new one-point shape from x, y and z
 * on every call. Equality runs through compareTo, which checks the type, both strings and the
 * exact coordinates; equal() for the DataObject interface delegates to it. Intersection with a
 * Mesh is handed to the Mesh, while intersection with another point compares coordinates only.
 */
package dfki.km.medico.srdb.datatypes;

import de.lmu.ifi.dbs.dm.data.DataObject;
import de.lmu.ifi.dbs.utilities.roi.MBR;

import dfki.km.medico.srdb.gui.shared.GuiCommons;
import dfki.km.medico.tsa.generated.unified.VolumeSegmentPoint3D;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

import javax.media.j3d.BoundingBox;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;

/**
 * Class for a point in 3-dimensional space.
 * 
 */
public class Point3D extends SpatialEntityBase implements SpatialEntity {

	//{{{ private static final long serialVersionUID = -311250560110338375L;
	private static final long serialVersionUID = -311250560110338375L;
	//}}}

	private float	x;
	private float	y;
	private float	z;

	/**
	 * getType returns this value for every point. It is shared by all instances and is not final,
	 * so assigning it changes getType for every Point3D at once.
	 */
	public static int type = 1;

	/**
	 * Static object to log debug and error messages.
	 */
	@SuppressWarnings("unused")
	private final static transient Logger logger = Logger.getLogger(Point3D.class);

	//{{{ constructors
	/**
	 * Constructor for class Point3D, creates a point with Internet resource
	 * identifiers (URIs) set to the empty string.
	 */
	public Point3D() {
		// The coordinates stay 0. Using "" instead of null means compareTo, which calls equals on
		// the other point's strings, does not throw when it is given a point made this way.
		anatomicalEntity = "";
		imageAcquisitionID = "";
	}

	/**
	 * Constructor for class Point3D which creates a point at the given
	 * spatial coordinates and with the given anatomical entity and image
	 * acquisition.
	 * 
	 * @param x
	 *            coordinate
	 * @param y
	 *            coordinate
	 * @param z
	 *            coordinate
	 * @param anatomicalEntity the anatomical entity to associate with this point
	 * @param imageAcquisitionID the Image or Dataset the point is contained in
	 */
	public Point3D(double x, double y, double z, String anatomicalEntity, String imageAcquisitionID) {
		// Narrowing to float rounds each value, for example 0.1 becomes the nearest float. Two
		// doubles that differ only past float precision give points that compareTo treats as
		// equal.
		this.x = (float) x;
		this.y = (float) y;
		this.z = (float) z;
		this.anatomicalEntity = anatomicalEntity;
		this.imageAcquisitionID = imageAcquisitionID;
	}

	/**
	 * Constructor for class Point3D which creates a point at the given
	 * point coordinates and with the given anatomical entity and image
	 * acquisition.
	 * 
	 * @param x
	 *            coordinate
	 * @param y
	 *            coordinate
	 * @param z
	 *            coordinate
	 * @param anatomicalEntity the anatomical entity to associate with this point
	 * @param imageAcquisitionID the Image or Dataset the point is contained in
	 */
	public Point3D(float x, float y, float z, String anatomicalEntity, String imageAcquisitionID) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.anatomicalEntity = anatomicalEntity;
		this.imageAcquisitionID = imageAcquisitionID;
	}

	/**
	 * Constructor for class Point3D which creates a point at the given
	 * spatial coordinates and with the given anatomical entity and image
	 * acquisition.
	 * 
	 * @param x
	 *            coordinate
	 * @param y
	 *            coordinate
	 * @param z
	 *            coordinate
	 * @param anatomicalEntity the anatomical entity to associate with this point
	 * @param imageAcquisitionID the Image or Dataset the point is contained in
	 */
	public Point3D(int x, int y, int z, String anatomicalEntity, String imageAcquisitionID) {
		// Ints above 2^24 in magnitude are not exact as float, for example 16777217 is stored as
		// 16777216.
		this.x = x;
		this.y = y;
		this.z = z;
		this.anatomicalEntity = anatomicalEntity;
		this.imageAcquisitionID = imageAcquisitionID;
	}

	/**
	 * The three components are copied out, so changing point3f afterwards does not move this
	 * point.
	 */
	public Point3D(Point3f point3f, String anatomicalEntity, String imageAcquisitionID) {
		this.x = point3f.x;
		this.y = point3f.y;
		this.z = point3f.z;
		this.anatomicalEntity = anatomicalEntity;
		this.imageAcquisitionID = imageAcquisitionID;
	}
	//}}}

	//{{{ + Model asUnifiedObject()
	@Override
	public Model asUnifiedObject() {
		// Every call makes a new model and fills it with a volume holding one VolumeSegmentPoint3D
		// segment plus its annotation.
		return asUnifiedVolume(RDF2Go.getModelFactory().createModel(),
				VolumeSegmentPoint3D.class);
	}
	//}}}

	//{{{ public int compareTo(SpatialEntity otherEntity)
	/**
	 * Compares this Point3D to another entity and returns 0 if the other entity
	 * is a Point3D with the same anatomical entity, image acquisition ID and
	 * coordinates, and -1 otherwise.
	 * 
	 * @param otherEntity Point3D to compare with
	 * @return 0 if equal, -1 otherwise.
	 */
	@Override
	public int compareTo(SpatialEntity otherEntity) {
		// Any difference gives -1, so the result only tests equality and carries no ordering.
		if (!(otherEntity instanceof Point3D)) return -1;
		Point3D otherPoint = (Point3D) otherEntity;

		// equals is called on the other entity's strings, so a null there throws a
		// NullPointerException, while a null on this point just gives -1.
		if (!otherEntity.getAnatomicalEntity().equals(anatomicalEntity)) return -1;
		if (!otherEntity.getImageAcquisitionID().equals(imageAcquisitionID)) return -1;

		// Floats are compared exactly, with no tolerance: 1.0f against 1.0000001f gives -1. A NaN
		// coordinate never matches, even when compared with itself.
		if (otherPoint.getX() != x) return -1;
		if (otherPoint.getY() != y) return -1;
		if (otherPoint.getZ() != z) return -1;

		return 0;
	}
	//}}}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#computeIntersectionEntity(dfki.km.medico.srdb.datatypes.Mesh)
	 */
	@Override
	public SpatialEntity computeIntersectionEntity(Mesh entity) {
		// Double dispatch. The Mesh overload that takes a Point3D does the work, so the mesh–point
		// logic exists only in Mesh.
		return entity.computeIntersectionEntity(this);
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#computeIntersectionEntity(dfki.km.medico.srdb.datatypes.Point3D)
	 */
	@Override
	public SpatialEntity computeIntersectionEntity(Point3D entity) {
		// Both arrays hold one Point3f, and Point3f.equals compares component values, so only the
		// coordinates count; the anatomical entity and image acquisition are ignored. On a match
		// the argument is returned, not this; when the points differ the result is null.
		if (Arrays.equals(entity.getPoints(), getPoints())) {
			return entity;
		} else {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#computeUnifiedMesh(dfki.km.medico.srdb.datatypes.Mesh)
	 */
	@Override
	public Mesh computeUnifiedMesh(Mesh mesh) {
		// This always returns null, so callers must handle a missing union.
		return null;
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#distanceTo(double, double, double)
	 */
	@Override
	public float distanceTo(double x, double y, double z) {
		// The values are narrowed to float before the float overload runs, so distanceTo(3.0, 4.0,
		// 0.0) from the origin gives 5.0.
		return distanceTo((float) x, (float) y, (float) z);
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#distanceTo(float, float, float)
	 */
	@Override
	public float distanceTo(float x, float y, float z) {
		// Euclidean distance. The squared differences are summed in float, then square-rooted in
		// double and cast back. From (1,2,2) to the origin: 1+4+4 = 9, and the square root is 3.
		return (float) Math.sqrt(((x - getX()) * (x - getX()))
				+ ((y - getY()) * (y - getY()))
				+ ((z - getZ()) * (z - getZ())));
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#distanceTo(int, int, int)
	 */
	@Override
	public float distanceTo(int x, int y, int z) {
		return distanceTo((float) x, (float) y, (float) z);
	}

	//{{{ public float distanceTo(Point3D otherPoint)
	/**
	 * Returns the distance between this Point3D and another Point3D
	 * @param otherPoint another Point3D
	 * @return The distance between this Point3D and another Point3D
	 */
	public float distanceTo(Point3D otherPoint) {
		// Same formula as the float overload, but it reads the other point through its getters, so
		// a.distanceTo(b) equals b.distanceTo(a). Differences above about 1.8e19 overflow when
		// squared and give Infinity.
		return (float) Math.sqrt(((otherPoint.getX() - getX())
				* (otherPoint.getX() - getX()))
				+ ((otherPoint.getY() - getY())
						* (otherPoint.getY() - getY()))
						+ ((otherPoint.getZ() - getZ()) * (otherPoint.getZ() - getZ())));
	}
	//}}}

	//{{{ + boolean equal(DataObject dataObject)
	// DataObject interface start

	public boolean equal(DataObject dataObject) {
		// Only another Point3D can be equal, and only when compareTo finds the coordinates,
		// anatomical entity and image acquisition all identical.
		if (dataObject instanceof Point3D) {
			if (compareTo((Point3D) dataObject) == 0)
				return true;
			else
				return false;
		} else
			return false;
	}
	//}}}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#getBoundingBox()
	 */
	@Override
	public BoundingBox getBoundingBox() {
		// A zero-size box whose lower and upper corners are both this point, with the coordinates
		// widened to double.
		return new BoundingBox(new Point3d(x, y, z), new Point3d(x, y, z));
	}

	@Override
	public Point3f getCenter() {
		// A new object on each call, so changing the result does not move the point.
		return new Point3f(x, y, z);
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#getCentroid()
	 */
	@Override
	public Point3f getCentroid() {
		// The centroid of a single point is the point itself.
		return getCenter();
	}

	public MBR getMBR() {
		// A zero-extent MBR, where minimum and maximum are both the coordinates, for the MBRObject
		// contract.
		return new MBR(new double[]{x, y, z}, new double[]{x, y, z});
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#getPoints()
	 */
	@Override
	public Point3f[] getPoints() {
		// A new one-element array on each call. computeIntersectionEntity relies on this shape
		// when it compares two points.
		return new Point3f[]{new Point3f(x, y, z)};
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#getTableRow()
	 */
	@Override
	public Object[] getTableRow() {
		// The pattern ".0" has no minimum integer digits and one fraction digit, so 12.34 gives
		// "12.3" and 0.5 gives ".5".
		NumberFormat formatter = new DecimalFormat(".0");

		// The cells are, in order: id, type label, x, y, z, and the anatomical entity without its
		// namespace.
		Object[] result = new Object[6];
		result[0] = getId();
		result[1] = "Point3D";
		result[2] = formatter.format(getCenter().x);
		result[3] = formatter.format(getCenter().y);
		result[4] = formatter.format(getCenter().z);
		result[5] = GuiCommons.getAnatomicalEntityWithoutNamespace(getAnatomicalEntity());
		return result;
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.SpatialEntity#getType()
	 */
	@Override
	public int getType() {
		// Returns the shared static field, which is 1 unless it has been reassigned.
		return type;
	}

	@Override
	public double getVolume() {
		// The same fixed 1.0 for every point, whatever its coordinates.
		return 1.0d;
	}

	/**
	 * @return the value of the x coordinate
	 */
	public float getX() {
		return x;
	}

	/**
	 * @return the value of the y coordinate
	 */
	public float getY() {
		return y;
	}

	/**
	 * @return the value of the z coordinate
	 */
	public float getZ() {
		return z;
	}

	/**
	 * Sets the value of the x coordinate.
	 * @param x new value of x
	 */
	public void setX(double x) {
		// The value is narrowed to float as in the double constructor; setY and setZ do the same.
		this.x = (float) x;
	}

	/**
	 * Sets the value of the x coordinate.
	 * @param x new value of x
	 */
	public void setX(float x) {
		this.x = x;
	}

	/**
	 * Sets the value of the y coordinate.
	 * @param y new value of y
	 */
	public void setY(double y) {
		this.y = (float) y;
	}

	/**
	 * Sets the value of the y coordinate.
	 * @param y new value of y
	 */
	public void setY(float y) {
		this.y = y;
	}

	/**
	 * Sets the value of the z coordinate.
	 * @param z new value of z
	 */
	public void setZ(double z) {
		this.z = (float) z;
	}

	/**
	 * Sets the value of the z coordinate.
	 * @param z new value of z
	 */
	public void setZ(float z) {
		this.z = z;
	}

	@Override
	public String toString() {
		// Builds text with one label per line. The number of tabs differs per label so the values
		// line up, and the last line has no trailing newline.
		StringBuffer result = new StringBuffer();

		result.append("ID: ");
		result.append("\t\t\t");
		result.append(id);
		result.append("\n");
		result.append("type: ");
		result.append("\t\t\t");
		result.append(Point3D.class.getSimpleName());
		result.append("\n");
		result.append("center point: ");
		result.append("\t\t");
		// Only the center is shortened to limited digits; the id and image acquisition ID are
		// printed as they are.
		result.append(GuiCommons.printWithLimitedNumberOfDigits(getCenter()));
		result.append("\n");
		result.append("anatomical entity: ");
		result.append("\t");
		result.append(GuiCommons.getAnatomicalEntityWithoutNamespace(anatomicalEntity));
		result.append("\n");
		result.append("image acquisition ID: ");
		result.append("\t");
		result.append(imageAcquisitionID);

		return result.toString();
	}

	/**
	 * Converts a {@link Point3f} into a {@link Point3D}.
	 *
	 * @param p3f the point3f
	 * @return the point3d
	 */
	public static Point3D fromPoint3f(Point3f p3f) {
		// Only the coordinates are copied. The no-arg constructor leaves both strings as "" and
		// the id as 0, unlike the constructor that takes a Point3f along with strings.
		Point3D p3d = new Point3D();
		p3d.x = p3f.x;
		p3d.y = p3f.y;
		p3d.z = p3f.z;
		return p3d;
	}

}
