/*
 * Checks SRDBVolume: the header fields of a volume read from an MHD file in the resources, that
 * main adds log appenders, and that centring a stored sample volume moves the centroids of its
 * entities so that they sum to the origin.
 */
package dfki.km.medico.srdb.datatypes.volume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.vecmath.Point3f;

import org.apache.log4j.Logger;
import org.junit.Test;

import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.testutil.SampleData;

public class SRDBVolumeTest {

	@Test
	public void volumeOfTheShippedMhdFileCarriesItsHeader() {
		SRDBVolume volume = SRDBVolume.getInstance(new File("src/main/resources/mhds/23000CWZ8S.0001145710.4.1.mhd"));
		SRDBIMGVolume info = volume.getVolumeInfo();
		assertEquals("1.2.826.0.1.3680043.2.1143.1001", info.getSeriesID());
		// The volume ID is the series ID with the dicom:series: prefix.
		assertEquals("dicom:series:1.2.826.0.1.3680043.2.1143.1001", volume.getId());
		assertEquals("23000CWZ8S", info.getPatientID());
		assertEquals("4711", info.getStudyID());
		assertArrayEquals(new double[] { -120.5, -98.25, -310 }, volume.getOffSet(), 1e-9);
		assertArrayEquals(new int[] { 16, 16, 8 }, info.getDimension());
	}

	@Test
	public void mainConfiguresLogging() throws Exception {
		// The appenders are removed first, so the assertion sees only those that main adds.
		Logger.getRootLogger().removeAllAppenders();
		SRDBVolume.main(new String[0]);
		assertTrue(Logger.getRootLogger().getAllAppenders().hasMoreElements());
	}

	@Test
	public void centringMovesTheCentroidsToTheOrigin() {
		SampleData.storeSample();
		SRDBVolume volume = SRDBVolume.getInstance(SampleData.SERIES_1);
		volume.setToVolumeCenterToAverageCentroid();
		Point3f sum = new Point3f();
		for (SpatialEntity entity : volume.getEntities().values()) {
			sum.add(entity.getCentroid());
		}
		// A sum of 0 within 1e-3 means the average centroid has moved to the origin.
		assertEquals(0, sum.distance(new Point3f()), 1e-3);
	}
}
