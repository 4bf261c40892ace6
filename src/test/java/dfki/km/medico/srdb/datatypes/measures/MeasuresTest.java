/*
 * Checks several spatial measures against sample data stored once before all tests: angles between
 * equal points, distances to an empty mesh, the convex-hull measure on a stored volume, and an
 * inclusion measure that reads its value from InclusionCash.
 */
package dfki.km.medico.srdb.datatypes.measures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.vecmath.Point3f;

import org.junit.BeforeClass;
import org.junit.Test;

import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;
import dfki.km.medico.srdb.testutil.SampleData;

public class MeasuresTest {

	@BeforeClass
	public static void storeSample() {
		SampleData.storeSample();
	}

	@Test
	public void equalPointsGiveZeroAngles() {
		Point3f p = new Point3f(1, 2, 3);
		// Identical points give no direction, so both angles are expected to be 0, not NaN.
		assertArrayEquals(new double[] { 0, 0 }, new XYZAngularCentroidMeasure().computeZYAngles(p, new Point3f(p)), 0);
	}

	@Test
	public void distancesToAMeshWithoutPointsAreNoResult() {
		Point3D point = new Point3D(0f, 0f, 0f, SampleData.FMA + "Heart", SampleData.SERIES_1);
		SetEuclideanDistance set = new SetEuclideanDistance();
		// A new Mesh has no points, and both distance measures then leave their result null.
		set.compute(point, new Mesh(), null);
		assertNull(set.getResult());
		MapEuclideanDistance map = new MapEuclideanDistance();
		map.compute(point, new Mesh(), null);
		assertNull(map.getResult());
	}

	@Test
	public void convexHullAndInclusionOfAStoredVolume() {
		SRDBVolume volume = SRDBVolume.getInstance(SampleData.SERIES_1);
		// Only checks that the measure runs on a stored volume with null entities without
		// throwing.
		new InConvexHullMeasure().compute(null, null, volume);

		Mesh liver = SampleData.cube(SampleData.FMA + "Liver", SampleData.SERIES_1, 0, 0, 0, 10);
		Mesh spleen = SampleData.cube(SampleData.FMA + "Spleen", SampleData.SERIES_1, 5, 0, 0, 10);
		// Puts 42.0 in the cache under liver, spleen and volume ID; the measure must give this
		// value as its first result instead of computing an intersection.
		InclusionCash.addIntersectionVolume(liver.getAnatomicalEntity(), spleen.getAnatomicalEntity(), volume.getId(), 42.0);
		InclusionMeasure inclusion = new InclusionMeasure();
		inclusion.compute(liver, spleen, volume);
		assertEquals(42.0, inclusion.getResult()[0], 0);
	}
}
