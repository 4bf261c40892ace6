package dfki.km.medico.srdb.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		Mesh original = (Mesh) stored.get(0 + stored.size() / 2);
		assertArrayEquals(original.getTriangleIndex(), kidney.getTriangleIndex());
		assertArrayEquals(original.getPoints(), kidney.getPoints());
		assertEquals(12, kidney.getNumberOfTriangles());

		List<SpatialEntity> hearts = srdb.getAll(SampleData.FMA + "Heart", SampleData.SERIES_1);
		assertEquals(1, hearts.size());
		assertTrue(hearts.get(0) instanceof Point3D);
		assertEquals(30f, ((Point3D) hearts.get(0)).getZ(), 0f);
	}
}
