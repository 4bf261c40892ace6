/*
 * Builds a two-dimensional angle histogram between two spatial entities. For every pair of points
 * from the two entities, a task computes the xy and xz angles with computeZYAngles and adds them
 * to one shared Hist3D. The tasks run on a fixed pool of ten threads, and compute waits for them
 * before publishing the histogram as its result. The axes span -pi..pi in 180 bins and -pi/2..pi/2
 * in 90 bins, so every bin is two degrees wide.
 */
package dfki.km.medico.srdb.datatypes.measures;

import dfki.km.medico.srdb.app.InconsistentSRDBException;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;
import dfki.km.medico.srdb.util.Hist3D;
import dfki.km.medico.srdb.util.SRDBUtils;
import dfki.km.medico.srdb.util.StorageHist3D;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

public class HistogramAngleMeasure extends AbstractAngularMeasure<Hist3D> {

	private static final Logger logger = Logger.getLogger(HistogramAngleMeasure.class);

	private static final double degrInRad = Math.toRadians(1.0d);
	private static final int stepping = 1;

	@Override
	public void compute(final SpatialEntity object, final SpatialEntity object2, final SRDBVolume volume) {
		Hist3D histo = null;
		if (object instanceof Point3D && object2 instanceof Point3D) {
			// Two Point3D entities get a StorageHist3D with the same ranges and bin counts as
			// create(); every other pair gets a plain Hist3D.
			histo = new StorageHist3D(-Math.PI, Math.PI, -Math.PI / 2, Math.PI / 2, 180, 90);
		}
		else {
			histo = create();
		}

		/* Compute degree wise angle */
		ExecutorService executorService = Executors.newFixedThreadPool(10);

		try {
			final Point3f[] points1 = object.getPoints();
			final Point3f[] points2 = object2.getPoints();
			for (int i = 0; i < points1.length; i++) {
				for (int j = 0; j < points2.length; j++) {
					// Each task gets the shared arrays plus its own index pair, so n and m points
					// produce n*m tasks writing into the same histogram.
					executorService.submit(new HistomeasureRunnable(histo, points1, points2, i, j));
				}
			}
		}
		catch (InconsistentSRDBException e) {
			logger.error(e);
			return;
		}

		// The name is the two formatted anatomical entity strings joined by a hyphen.
		histo.setName(SRDBUtils.formatEntityString(object.getAnatomicalEntity()) + "-" + SRDBUtils.formatEntityString(object2.getAnatomicalEntity()));
		histo.setEntity1(object);
		histo.setEntity2(object2);

		executorService.shutdown(); /* accept no new tasks; wait for the submitted ones below */
		try {
			// Waits at most 30 minutes; the result is set after that whether or not all tasks
			// finished or the wait was interrupted.
			executorService.awaitTermination(30, TimeUnit.MINUTES);
		}
		catch (InterruptedException e) {
			logger.error(e);
		}
		setResult(histo);
	}

	/** {@inheritDoc} */
	@Override
	public Hist3D create() {
		return new Hist3D(-Math.PI, Math.PI, -Math.PI / 2, Math.PI / 2, 180, 90);
	}
}
