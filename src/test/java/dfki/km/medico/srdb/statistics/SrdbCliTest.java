package dfki.km.medico.srdb.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.testutil.SampleData;

public class SrdbCliTest {

	@Test
	public void listPrintsEveryEntity() {
		List<SpatialEntity> stored = SampleData.storeSample();
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			SrdbCli.main(new String[] { "-list" });
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		assertEquals(stored.size(), printed.split("-----------------------------------").length - 1);
		assertTrue(printed.contains("Left_kidney"));
		assertTrue(printed.contains("Urinary_bladder"));
	}

	@Test
	public void clearEmptiesDatabaseAndBinaryStore() throws Exception {
		SampleData.storeSample();
		SrdbCli.main(new String[] { "-clear" });
		assertEquals(0, new SRDBEndpoint().getAll().size());
		Properties properties = new Properties();
		properties.load(new FileInputStream("src/main/resources/binaryStore.properties"));
		File[] files = new File(System.getProperty("user.home"), properties.getProperty("storageDir")).listFiles();
		assertEquals(0, files == null ? 0 : files.length);
	}
}
