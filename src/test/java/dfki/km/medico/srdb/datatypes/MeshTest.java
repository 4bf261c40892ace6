/*
 * Unites two 10-unit cubes, the second shifted by (5, 2, 2), and checks that the union has one
 * triangle index entry per point and keeps the outer corners (0, 0, 0) and (15, 12, 12).
 */
package dfki.km.medico.srdb.datatypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.vecmath.Point3f;

import org.junit.Test;

import dfki.km.medico.srdb.testutil.SampleData;

public class MeshTest {

	@Test
	public void unionOfTwoOverlappingCubesHoldsTheirOuterTriangles() throws Exception {
		Mesh a = SampleData.cube(SampleData.FMA + "Liver", SampleData.SERIES_1, 0, 0, 0, 10);
		Mesh b = SampleData.cube(SampleData.FMA + "Spleen", SampleData.SERIES_1, 5, 2, 2, 10);
		Mesh union = a.computeUnifiedMesh(b);
		assertEquals(union.getTriangleIndex().length, union.getPoints().length);
		// the outer corners of both cubes stay
		assertTrue(Arrays.asList(union.getPoints()).contains(new Point3f(0, 0, 0)));
		assertTrue(Arrays.asList(union.getPoints()).contains(new Point3f(15, 12, 12)));
	}
}
