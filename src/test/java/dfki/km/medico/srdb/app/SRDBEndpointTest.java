/*
 * Uses the database filled by SampleData.storeSample to check the retrieval of all entities and of
 * entities filtered by concept and series, the nearest-entity queries with and without limits on
 * distance and series, and that a typed store rejects a whole list that holds an entity of the
 * other kind.
 */
package dfki.km.medico.srdb.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.testutil.SampleData;

/**
 * The path of every database job: entities stored through SRDBEndpoint come back from the
 * database, and a mesh's geometry from the binary store.
 */
public class SRDBEndpointTest {

	@Test
	public void storedEntitiesComeBack() throws Exception {
		List<SpatialEntity> stored = SampleData.storeSample();
		SRDBEndpoint srdb = new SRDBEndpoint();
		assertEquals(stored.size(), srdb.getAll().size());

		List<SpatialEntity> kidneys = srdb.getAll(SampleData.FMA + "Left_kidney", SampleData.SERIES_2);
		assertEquals(1, kidneys.size());
		Mesh kidney = (Mesh) kidneys.get(0);
		// Index size / 2 is taken to be the left-kidney mesh of the second series in the order
		// storeSample stores them.
		Mesh original = (Mesh) stored.get(0 + stored.size() / 2);
		assertArrayEquals(original.getTriangleIndex(), kidney.getTriangleIndex());
		assertArrayEquals(original.getPoints(), kidney.getPoints());
		assertEquals(12, kidney.getNumberOfTriangles());

		List<SpatialEntity> hearts = srdb.getAll(SampleData.FMA + "Heart", SampleData.SERIES_1);
		assertEquals(1, hearts.size());
		assertTrue(hearts.get(0) instanceof Point3D);
		// The heart of series 1 is stored as a point with z = 30.
		assertEquals(30f, ((Point3D) hearts.get(0)).getZ(), 0f);
	}

	@Test
	public void nearestQueriesKeepTheirDistanceAndFindNothingWithoutMatch() throws Exception {
		SRDBEndpoint srdb = new SRDBEndpoint();
		// With the database cleared, a nearest query gives null rather than throwing.
		srdb.clear();
		assertNull(srdb.getNearest(0, 0, 0));
		SampleData.storeSample();
		// Null for a series with no entities, and for a point farther than distance 1 from every
		// entity, with or without the series filter.
		assertNull(srdb.getNearest(0, 0, 0, "dicom:series:none"));
		assertNull(srdb.getNearestWithinDistance(0, 500, 0, 1));
		assertNull(srdb.getNearestWithinDistance(0, 500, 0, 1, SampleData.SERIES_1));
		// A point next to the stored heart of series 1 lies within distance 2 of it, so the heart
		// is found.
		SpatialSearchResult heart = srdb.getNearestWithinDistance(0, 10, 31, 2, SampleData.SERIES_1);
		assertEquals(SampleData.FMA + "Heart", heart.getSpatialEntity().getAnatomicalEntity());
		// A negative second argument to get yields null for both first arguments.
		assertNull(srdb.get(1, -1));
		assertNull(srdb.get(2, -1));
	}

	@Test
	public void aListWithAnEntityOfTheOtherKindStoresNothing() throws Exception {
		// The database holds 16 entities after storeSample, and each rejected add must leave that
		// count unchanged, so no store keeps the valid entity that comes before the wrong one.
		SampleData.storeSample();
		Point3D point = new Point3D(1, 2, 3, SampleData.FMA + "Heart", SampleData.SERIES_1);
		Mesh mesh = SampleData.cube(SampleData.FMA + "Liver", SampleData.SERIES_1, 0, 0, 0, 1);
		try {
			new PointSRDB().add(Arrays.<SpatialEntity>asList(point, mesh));
			fail();
		} catch (SRDBIncompatibleTypeException e) {
			assertEquals(16, new SRDBEndpoint().size());
		}
		try {
			// The order is reversed for the mesh store, so it too sees a valid entity before the
			// wrong one.
			new MeshSRDB().add(Arrays.<SpatialEntity>asList(mesh, point));
			fail();
		} catch (SRDBIncompatibleTypeException e) {
			assertEquals(16, new SRDBEndpoint().size());
		}
	}
}
