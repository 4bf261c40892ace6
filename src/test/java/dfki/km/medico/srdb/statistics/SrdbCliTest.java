/*
 * Runs SrdbCli's main against a database just refilled by SampleData.storeSample: -list must print
 * every stored entity, and -clear must leave no entities and no files in the binary store.
 */
package dfki.km.medico.srdb.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static dfki.km.medico.srdb.testutil.TestSupport.binaryStoreFiles;
import static dfki.km.medico.srdb.testutil.TestSupport.stdout;

import java.util.List;

import org.junit.Test;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.testutil.SampleData;

public class SrdbCliTest {

	@Test
	public void listPrintsEveryEntity() throws Exception {
		List<SpatialEntity> stored = SampleData.storeSample();
		String printed = stdout(() -> SrdbCli.main(new String[] { "-list" }));
		// One separator line per entity is expected, so the split gives one piece more than there
		// are entities: 16 stored entities (8 per series) give 17 pieces.
		assertEquals(stored.size(), printed.split("-----------------------------------").length - 1);
		assertTrue(printed.contains("Left_kidney"));
		assertTrue(printed.contains("Urinary_bladder"));
	}

	@Test
	public void clearEmptiesDatabaseAndBinaryStore() throws Exception {
		SampleData.storeSample();
		SrdbCli.main(new String[] { "-clear" });
		assertEquals(0, new SRDBEndpoint().getAll().size());
		assertEquals(0, binaryStoreFiles());
	}
}
