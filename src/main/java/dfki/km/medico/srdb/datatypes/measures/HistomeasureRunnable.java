/*
 * Task run on HistogramAngleMeasure's thread pool: it computes the two angles between the points
 * at indexes i and j and adds them to the shared histogram.
 */
package dfki.km.medico.srdb.datatypes.measures;

import dfki.km.medico.srdb.util.Hist3D;

import javax.vecmath.Point3f;

/**
 * Adds the angles between one pair of points to a histogram.
 */
class HistomeasureRunnable implements Runnable {

	private final int j;
	private final Point3f[] points2;
	private final Point3f[] points1;
	private final Hist3D hist3d;
	private int i;

	/**
	 * One shared instance only supplies computeZYAngles, which reads no instance state.
	 */
	private static final HistogramAngleMeasure measure = new HistogramAngleMeasure();

	public HistomeasureRunnable(final Hist3D hist3d, final Point3f[] points1, final Point3f[] points2, final int i, final int j) {
		this.hist3d = hist3d;
		this.points1 = points1;
		this.points2 = points2;
		this.i = i;
		this.j = j;
	}

	@Override
	public void run() {
		hist3d.add(measure.computeZYAngles(points1[i], points2[j]));
	}
}
