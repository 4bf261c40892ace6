/*
 * Creates a spatial index file, deletes it and its folder, and expects inserting one point to
 * throw UncheckedIOException.
 */
package dfki.km.medico.srdb.spatialIndex;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.UncheckedIOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.testutil.SampleData;

public class SpatialIndexTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void insertFailsWhenTheIndexCannotBeWritten() throws Exception {
		File folder = tmp.newFolder("index");
		SpatialIndex index = SpatialIndex.getInstance();
		index.createSpatialIndex(new File(folder, "srdb.xtree").getPath());
		new File(folder, "srdb.xtree").delete();
		// File.delete removes only an empty folder, so the file has to go first; after this
		// nothing exists at the index path.
		folder.delete();
		try {
			index.insert(Arrays.<SpatialEntity>asList(new Point3D(1, 2, 3, SampleData.FMA + "Heart", SampleData.SERIES_1)));
			fail();
		} catch (UncheckedIOException e) {
			// the entity was not written
		} finally {
			// This is in finally so that the index from getInstance is deactivated even when
			// fail() or an unexpected exception ends the test.
			index.setActivated(false);
		}
	}
}
