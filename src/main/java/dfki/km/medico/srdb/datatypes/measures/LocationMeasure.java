/*
 * Compares the bounding boxes of two entities through corner differences, filling a 3x3 array
 * whose rows are x, y, z triples. Row 0 is lower2 minus lower1, row 1 is upper1 minus upper2, and
 * row 2 is the first box's extent. If rows 0 and 1 are non-negative on every axis, the second box
 * lies inside the first.
 */
package dfki.km.medico.srdb.datatypes.measures;

import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;

import javax.media.j3d.BoundingBox;
import javax.vecmath.Point3d;

/**
 * This class implements a {@link Measure}. It determines the measurements of two {@link SpatialEntity} on the basis of their {@link BoundingBox}.<br/>
 * The 3x3 matrix looks like:<br/>
 * <br/>
 * [0] = x, y, z of lower corner 2 - lower corner 1<br/>
 * [1] = x, y, z of upper corner 1 - upper corner 2<br/>
 * [2] = x, y, z extent of the first box<br/>
 * 
 *
 * 
 */
public class LocationMeasure extends AbstractMeasure<double[][]> {

	/**
	 * Constructor
	 */
	public LocationMeasure() {
		symmetric = true;
	}

	/** {@inheritDoc} */
	@Override
	public void compute(final SpatialEntity object, final SpatialEntity object2, final SRDBVolume volume) {
		final double[][] result = create();
		final BoundingBox bb1 = object.getBoundingBox();
		final BoundingBox bb2 = object2.getBoundingBox();

		final Point3d lower1 = new Point3d();
		final Point3d lower2 = new Point3d();
		final Point3d upper1 = new Point3d();
		final Point3d upper2 = new Point3d();

		bb1.getLower(lower1);
		bb2.getLower(lower2);
		bb1.getUpper(upper1);
		bb2.getUpper(upper2);

		final Point3d dist = new Point3d();

		dist.sub(lower2, lower1);
		// A positive value in row 0 means box 2 starts after box 1 on that axis.
		dist.get(result[0]);

		dist.sub(upper1, upper2);
		// A positive value in row 1 means box 1 ends after box 2 on that axis.
		dist.get(result[1]);

		dist.sub(upper1, lower1);
		// Example on x: box 1 spans 0..10 and box 2 spans 2..8, giving 2 in row 0, 2 in row 1 and
		// 10 in row 2.
		dist.get(result[2]);
		setResult(result);
	}

	/** {@inheritDoc} */
	@Override
	public double[][] create() {
		return new double[][] { { 0.0, 0.0, 0.0 }, { 0.0, 0.0, 0.0 }, { 0.0, 0.0, 0.0 } };
	}
}
