/*
 * Stand-in for the Landmark3d class of the maker's image conversion code base (not published in
 * any Maven registry): a named landmark at a point in 3-D space.
 */
package dfki.km.medico.spatial.convert.siemens;

import javax.vecmath.Point3f;

public class Landmark3d {

	private final Point3f position;
	private final String name;

	/**
	 * @param position where the landmark lies; the point is copied
	 * @param name the label of the landmark
	 */
	public Landmark3d(Point3f position, String name) {
		this.position = new Point3f(position);
		this.name = name;
	}

	public Point3f getPosition() {
		return new Point3f(position);
	}

	public String getName() {
		return name;
	}
}
