package dfki.km.medico.srdb.reasoning.spatialConsistency;

import static dfki.km.medico.srdb.datatypes.volume.infoextraction.InformationExtractionTest.PREFIX;
import static dfki.km.medico.srdb.testutil.SampleData.FMA;
import static dfki.km.medico.srdb.testutil.TestSupport.emptyFolder;
import static dfki.km.medico.srdb.testutil.TestSupport.stdout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import dfki.km.medico.spatial.relations.quantitative.atlas.ConvexHullChecker;
import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.volume.infoextraction.InformationExtractionTest;

/**
 * The convex hull check, the cross-validation and its analysis run as mains over the series 1001
 * ... 8008; the heart of the wrongly labelled series 8008 lies below the kidneys.
 */
public class CrossValidationTest {

	/** Stores the series, moves the heart of 8008, takes out its gallbladder and drops the OWL files and folds of earlier runs. */
	@BeforeClass
	public static void storeLabelledSeries() {
		InformationExtractionTest.storeLabelledSeries();
		SRDBEndpoint srdb = new SRDBEndpoint();
		srdb.delete(FMA + "Heart", "dicom:series:" + PREFIX + "8008");
		srdb.delete(FMA + "Gallbladder", "dicom:series:" + PREFIX + "8008");
		srdb.add(new Point3D(40f, 10f, -300f, FMA + "Heart", "dicom:series:" + PREFIX + "8008"));
		emptyFolder("volume-as-owl");
		emptyFolder("crossvalidation");
	}

	/** Forgets the checker that the JVM keeps and returns it. */
	private static ConvexHullChecker forgetChecker() throws Exception {
		Field field = ConvexHullChecker.class.getDeclaredField("instance");
		field.setAccessible(true);
		ConvexHullChecker checker = (ConvexHullChecker) field.get(null);
		field.set(null, null);
		return checker;
	}

	private static List<String> lines(String file) throws Exception {
		return Files.readAllLines(Paths.get("crossvalidation", file));
	}

	@Test
	public void convexHullCheckerCountsTheHeartBetweenTheLungsOfTheSixGoodSeries() throws Exception {
		new File("src/main/resources/Cache.ser").delete();
		forgetChecker();
		String out = stdout(() -> ConvexHullChecker.main(new String[0]));
		// the perfect and sufficient series 1001 ... 6006 have their heart between the lungs
		assertTrue(out, out.contains("Heart x 6"));
		assertEquals(1.0, forgetChecker().getRelativeFrequency(FMA + "Left_lung", FMA + "Right_lung", FMA + "Heart"), 1e-9);
		// read back from the cache file: the liver lies between the right kidney and lung, the bladder nowhere
		ConvexHullChecker cached = ConvexHullChecker.getInstance(Collections.emptyList());
		assertEquals(1.0, cached.getRelativeFrequency("Right_lung", "Right_kidney", "Liver"), 1e-9);
		assertEquals(0.0, cached.getRelativeFrequency("Left_lung", "Right_lung", "Urinary_bladder"), 1e-9);
	}

	@Test
	public void crossValidatorWritesFoldsAndScoresThatResultAnalyzerAverages() throws Exception {
		CrossValidator.main(new String[0]);
		// the fourth fold evaluates the last two of the eight examples on a model of the other six
		List<String> corpus = Files.readAllLines(Paths.get("src/main/resources/trainingdata/manual-inspection-2010-04-12-only-annotated.csv"));
		assertEquals(corpus.subList(0, 6), lines("training3.csv").subList(1, 7));
		assertEquals(corpus.subList(6, 8), lines("evaluation3.csv").subList(1, 3));
		assertEquals(Arrays.asList(PREFIX + "3003\tp\t.0\t364\t0\t0\t0\t0\t", PREFIX + "4004\ts\t.0\t364\t0\t0\t0\t0\t"), lines("training1-results.txt"));
		// only the moved heart of 8008 departs from what the perfect and sufficient series taught
		assertEquals(Arrays.asList(PREFIX + "7007\tw\t.0\t364\t0\t0\t0\t0\t", PREFIX + "8008\tw\t3.1\t352\t0\t0\t4\t8\t"), lines("training3-results.txt"));

		String[] analysis = stdout(() -> ResultAnalyzer.main(new String[0])).split("\n");
		Arrays.sort(analysis);
		assertEquals(4, analysis.length);
		assertEquals(Arrays.asList("training0\t0.0\t", "training1\t0.0\t", "training2\t0.0\t"), Arrays.asList(analysis).subList(0, 3));
		// the mean of the fourth fold's 728 differences, half of them those of 8008
		assertEquals(1.5268, Float.parseFloat(analysis[3].replace("training3\t", "")), 1e-4);
	}
}
