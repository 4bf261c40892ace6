/*
 * Tests the information extraction jobs on eight labelled sample series that storeLabelledSeries
 * stores once in the SRDB endpoint, each series id built from PREFIX. Most tests drive
 * InformationModel, either directly or through the dialog's IEActionListener. They write ARFF, OWL
 * or result files into a temporary folder and read them back with Weka's ArffLoader. The model
 * needs its steps in order: the extraction config and training data before extraction, and test
 * data before a consistency check. Other tests run the rule sets on hand-built Instances and run
 * mains whose printed output stdout catches.
 */
package dfki.km.medico.srdb.datatypes.volume.infoextraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static dfki.km.medico.srdb.testutil.TestSupport.emptyFolder;
import static dfki.km.medico.srdb.testutil.TestSupport.first;
import static dfki.km.medico.srdb.testutil.TestSupport.stdout;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.converters.ArffLoader;
import weka.core.converters.ConverterUtils.DataSource;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule.WekaBetweenRuleSet;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule.WekaRuleSet;
import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.gui.dialogs.IEActionListener;
import dfki.km.medico.srdb.gui.dialogs.ProgressPanel;
import dfki.km.medico.srdb.reasoning.interbodyregion.InterbodyregionEvaluator;
import dfki.km.medico.srdb.reasoning.spatialConsistency.CrossValidator;
import dfki.km.medico.srdb.testutil.SampleData;

/**
 * The information extraction dialog's jobs over the series of the shipped manual inspection file.
 */
public class InformationExtractionTest {

	static final String DIRECTIONS = "src/main/resources/IEProperties/directions.properties";
	static final String MANUAL = "src/main/resources/trainingdata/manual-inspection-2010-04-12_comma.csv";
	/**
	 * Series ids append i, "00" and i to this prefix, so i = 3 gives PREFIX + "3003"; the fold and
	 * result checks below use the same scheme.
	 */
	public static final String PREFIX = "1.2.826.0.1.3680043.2.1143.";

	/**
	 * A fresh folder for each test, removed after it, receives every ARFF, OWL and result file the
	 * tests write.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Stores the labelled series 1001 ... 8008 of the manual inspection file, 8008 with one organ more. */
	@BeforeClass
	public static void storeLabelledSeries() {
		// Clearing first means the atlas, fold and result counts below rest only on the series
		// stored here.
		SRDBEndpoint srdb = new SRDBEndpoint();
		srdb.clear();
		for (int i = 1; i <= 8; i++) {
			// The second argument to series grows by 5 per series, from 5 for 1001 to 40 for 8008.
			for (SpatialEntity entity : SampleData.series("dicom:series:" + PREFIX + i + "00" + i, 5 * i)) {
				srdb.add(entity);
			}
		}
		// series 8008 alone holds a gallbladder, so the atlas never sees its relations
		srdb.add(SampleData.cube(SampleData.FMA + "Gallbladder", "dicom:series:" + PREFIX + "8008", -60, 0, -150, 10));
		// Removes any Cache.ser left under the resources by an earlier run before the tests start.
		new File("src/main/resources/Cache.ser").delete();
	}

	/**
	 * Parses a whole ARFF file into Weka Instances so saved output can be counted and compared.
	 */
	private static Instances read(File file) throws Exception {
		return new ArffLoader.ArffReader(new FileReader(file)).getData();
	}

	/** The model that the dialog's listener works on. */
	private static InformationModel modelOf(IEActionListener listener) throws Exception {
		// The listener keeps its model in a private field named model; reading it by reflection
		// lets the test call the same model the dialog commands have changed.
		Field field = IEActionListener.class.getDeclaredField("model");
		field.setAccessible(true);
		return (InformationModel) field.get(listener);
	}

	@Test
	public void dialogCreatesTheAtlasDerivesMergesChecksAndExports() throws Exception {
		IEActionListener listener = new IEActionListener(new ProgressPanel());
		InformationModel model = modelOf(listener);
		// The commands go through actionPerformed as dialog actions do, before any input is
		// loaded, so the options they set are in place when startExtraction runs.
		for (String command : new String[] { "perfect", "sufficient", "meshes", "lukas", "mean" }) {
			listener.actionPerformed(new ActionEvent(this, 0, command));
		}
		// Order matters: without the config loaded first, startExtraction only logs a message, as
		// commandsBeforeTheirInputShowTheirMessage checks.
		model.loadExtractionConfig(new File(DIRECTIONS));
		model.openTrainingsData(new File(MANUAL));
		model.startExtraction();
		File dir = tmp.getRoot();
		// saveModel takes a base name and writes it with .arff appended; the six rows are the
		// series the cross-validation test expects as perfect or sufficient, 1001 to 6006.
		model.saveModel(new File(dir, "atlas"));
		Instances atlas = read(new File(dir, "atlas.arff"));
		assertEquals(6, atlas.numInstances());

		// Deriving adds relations computed from the atlas and merging joins them to the extracted
		// ones, still one row per atlas series.
		model.deriveInstances();
		model.mergeInstances();
		model.saveInference(new File(dir, "merged"));
		Instances merged = read(new File(dir, "merged.arff"));
		assertEquals(6, merged.numInstances());
		// Matching the first merged row to its atlas row by SeriesID makes the check independent
		// of row order; the extracted Heart--Leftof--Liver degree must come through unchanged to
		// within 1e-6.
		Instance row = merged.instance(0);
		String series = row.stringValue(merged.attribute("SeriesID"));
		for (Instance original : atlas) {
			if (original.stringValue(atlas.attribute("SeriesID")).equals(series)) {
				assertEquals(original.value(atlas.attribute("Heart--Leftof--Liver")), row.value(merged.attribute("Heart--Leftof--Liver")), 1e-6);
			}
		}
		// A derived relation is a fuzzy degree, so it must fall within 0 to 1.
		double adjacency = row.value(merged.attribute("Left_kidney--Adjacency--Spleen"));
		assertTrue(adjacency >= 0 && adjacency <= 1);

		model.deriveBetweeness();
		model.saveInference(new File(dir, "between"));
		Instances between = read(new File(dir, "between.arff"));
		assertEquals(6, between.numInstances());
		// Between attribute names have four parts, as in Liver--Between--Heart--Urinary_bladder,
		// so splitting at "--" gives 4.
		assertEquals(4, between.attribute(1).name().split("--").length);

		model.saveAsOwl(new File(dir, "atlas.owl"));
		// The OWL export must contain an xDirection element bound to the mso namespace.
		assertTrue(new String(Files.readAllBytes(new File(dir, "atlas.owl").toPath())).contains("xDirection xmlns=\"http://ontologies.example/medico/unified/mso#\""));

		// The same manual file serves as test data, so the check yields one result row for each of
		// the eight stored series, including the two that are not in the atlas.
		model.openTestData(new File(MANUAL));
		model.checkConsistency();
		model.saveResults(new File(dir, "results"));
		Instances results = read(new File(dir, "results.arff"));
		assertEquals(8, results.numInstances());

		// the atlas opened again with histogram learning gives degrees between 0 and 1
		listener.actionPerformed(new ActionEvent(this, 0, "histogram"));
		model.openModel(new File(dir, "atlas.arff"));
		model.checkConsistency();
		model.saveResults(new File(dir, "results-histogram"));
		for (Instance result : read(new File(dir, "results-histogram.arff"))) {
			assertTrue(result.toString(), result.value(2) >= 0 && result.value(2) <= 1);
		}
	}

	@Test
	public void commandsBeforeTheirInputShowTheirMessage() {
		// Messages are caught by an appender on the model's logger; every call runs on a fresh
		// model with no input, so each must log why it did nothing without throwing, and saveModel
		// must write no file.
		StringWriter log = new StringWriter();
		Logger.getLogger(InformationModel.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		InformationModel model = new InformationModel();
		model.startExtraction();
		model.deriveInstances();
		model.mergeInstances();
		model.crossValidation();
		File file = new File(tmp.getRoot(), "atlas");
		model.saveModel(file);
		assertFalse(new File(tmp.getRoot(), "atlas.arff").exists());
		// The check only asks that each of these texts appears somewhere in the log, not which
		// call wrote it.
		for (String message : new String[] { "Please load the properties first", "No atlas loaded", "No derived instances present", "No test data loaded" }) {
			assertTrue(message, log.toString().contains(message));
		}
	}

	@Test
	public void ruleSetsKeepEachSeriesApartAndWeighAllFourRelations() {
		// Column layout after the insert at index 1: 0 Liver--Leftof--Heart, 1 SeriesID, 2
		// Liver--Rightof--Urinary_bladder, 3 Liver--Rightof--Heart, 4
		// Liver--Leftof--Urinary_bladder, 5 Liver--XCentered--Heart.
		ArrayList<Attribute> attributes = new ArrayList<Attribute>();
		for (String name : new String[] { "Liver--Leftof--Heart", "Liver--Rightof--Urinary_bladder", "Liver--Rightof--Heart", "Liver--Leftof--Urinary_bladder", "Liver--XCentered--Heart" }) {
			attributes.add(new Attribute(name));
		}
		// Casting null to List selects Weka's string-attribute constructor, so SeriesID holds text
		// values.
		attributes.add(1, new Attribute("SeriesID", (java.util.List<String>) null));
		Instances instances = new Instances("relations", attributes, 2);
		// addStringValue returns the index of the new string, which becomes the stored value of
		// the SeriesID cell.
		instances.add(new DenseInstance(1, new double[] { 0.8, instances.attribute(1).addStringValue("a"), 0.8, 0.3, 0.4, 1 }));
		instances.add(new DenseInstance(1, new double[] { 0.8, instances.attribute(1).addStringValue("b"), 0.8, 0.3, 0.4, 1 }));
		// Series b loses Liver--Leftof--Heart, Liver--Rightof--Heart and Liver--XCentered--Heart,
		// keeping only its two Urinary_bladder degrees, 0.8 and 0.4.
		for (int i : new int[] { 0, 3, 5 }) {
			instances.instance(1).setMissing(i);
		}

		// The Lukasiewicz conjunction max(0, a + b - 1) of four degrees of 0.9 gives 4 × 0.9 - 3 =
		// 0.6, the value checked for series a.
		Instances between = new WekaBetweenRuleSet().execute(instances, FuzzyLogic.getLukasiewiczInstance());
		for (Instance instance : between) {
			if (instance.stringValue(between.attribute("SeriesID")).equals("a")) {
				// found four ways round, each (0.8<->0.8) & (0.3<->0.4) = 0.9, joined by Lukasiewicz
				assertEquals(0.6, instance.value(between.attribute("Liver--Between--Heart--Urinary_bladder")), 1e-6);
			} else {
				// Series b has no Liver-to-Heart degrees, so only the presence of its row is
				// checked.
				assertEquals("b", instance.stringValue(between.attribute("SeriesID")));
			}
		}

		Instances derived = new WekaRuleSet().execute(instances, FuzzyLogic.getLukasiewiczInstance());
		Attribute centered = derived.attribute("Liver--CenteredInXDirectionsWrt--Heart");
		// The derived set puts SeriesID in column 0 and keeps the input's row order; the centered
		// degree for a is 0.3 / 0.8 = 0.375, built from its two Liver-to-Heart direction degrees.
		assertEquals("a", derived.instance(0).stringValue(0));
		assertEquals(0.3 / 0.8, derived.instance(0).value(centered), 1e-6);
		// series b knows nothing of Liver and heart
		assertTrue(derived.instance(1).isMissing(centered));
		// Neither row has any input for Heart--Adjacency--Spleen, so b must report it missing.
		assertTrue(derived.instance(1).isMissing(derived.attribute("Heart--Adjacency--Spleen")));
	}

	@Test
	public void crossValidationFoldAndInterbodyregionEvaluationReadTheStoredSeries() throws Exception {
		// Deleting the cached OWL of series 2002 makes getVolumeAsOWL build it again, which the
		// file check then sees.
		new File("volume-as-owl/" + PREFIX + "2002.owl").delete();
		InterbodyregionEvaluator evaluator = new InterbodyregionEvaluator();
		assertNotNull(evaluator.getVolumeAsOWL(PREFIX + "2002"));
		assertTrue(new File("volume-as-owl/" + PREFIX + "2002.owl").exists());

		File dir = tmp.getRoot();
		InformationModel model = new InformationModel();
		model.loadExtractionConfig(new File(DIRECTIONS));
		model.openTrainingsData(new File(MANUAL));
		// The perfect-data setting comes before startExtraction so the extraction run uses it.
		model.setPerfectData(true);
		model.startExtraction();
		model.saveAsOwl(new File(dir, "training0.owl"));
		// The evaluation CSV marks series 2002 with an x under Perfect, contains landmarks and
		// contains meshes.
		File evaluation = new File(dir, "evaluation0.csv");
		Files.write(evaluation.toPath(), Arrays.asList("SeriesID,Filename,Perfect,Sufficient,Wrong,What is wrong?,Intersection,Containment,contains landmarks,contains meshes",
				PREFIX + "2002,b.mhd,x,,,,,,x,x"));
		// applyModel writes its results beside the model file as training0-results.xml and
		// training0-results.txt; the txt line starts with the series id, a tab and p.
		CrossValidator.applyModel(new File(dir, "training0.owl"), evaluation);
		String xml = new String(Files.readAllBytes(new File(dir, "training0-results.xml").toPath()));
		assertTrue(xml.contains("ConformityCheckResult"));
		assertTrue(new String(Files.readAllBytes(new File(dir, "training0-results.txt").toPath())).startsWith(PREFIX + "2002\tp\t"));
	}

	@Test
	public void informationModelPrintsTheMeanEvidenceOfBothAtlasFiles() throws Exception {
		// stdout returns what the main writes to standard output while it runs.
		String printed = stdout(() -> InformationModel.main(new String[0]));
		// one line per numeric attribute: 364 relations, then 168 between relations
		assertEquals(532, printed.split("\n").length);
		// the six series of the atlas agree, so the mean is each row's value
		assertTrue(printed.contains("\nHeart Leftof Right_lung, evidence: 0.9245\n"));
		assertTrue(printed.contains("\nHeart Between Left_lung and Right_lung, evidence: 1.0\n"));
		assertTrue(printed.contains("\nLiver Between Right_lung and Urinary_bladder, evidence: 7.0E-4\n"));
	}

	@Test
	public void aFileClickedAndCancelledIsNeitherOpenedNorOverwritten() throws Exception {
		IEActionListener listener = new IEActionListener(new ProgressPanel());
		InformationModel model = modelOf(listener);
		// A one-row ARFF gives a file that can really be opened, so a listener that used the
		// chooser's selection despite the cancel would load it.
		File atlas = tmp.newFile("atlas.arff");
		Files.write(atlas.toPath(), "@relation atlas\n@attribute a numeric\n@data\n1\n".getBytes());
		// After the cancelled open the model must still have no instances.
		clickAndCancel(atlas, listener, "openModel");
		assertNull(model.getInstances());
		model.openModel(atlas);
		// The atlas is opened directly so saveModel has something to save; the cancelled save must
		// leave no atlas.arff.csv beside it.
		clickAndCancel(atlas, listener, "saveModel");
		assertFalse(new File(tmp.getRoot(), "atlas.arff.csv").exists());
	}

	/** Sends the command while a helper thread clicks the file in the chooser and cancels it; waits for the job it started. */
	private static void clickAndCancel(final File file, IEActionListener listener, String command) throws Exception {
		// Started before the command, the helper polls every 50 ms, because the chooser appears
		// only once the command is running.
		Thread answerer = new Thread("answerer") {
			@Override
			public void run() {
				// A one-element array lets the lambda set the flag, since a captured local must be
				// effectively final.
				final boolean[] done = { false };
				while (!done[0]) {
					try {
						Thread.sleep(50);
						// Swing components are read and changed on the event dispatch thread
						// through invokeAndWait.
						SwingUtilities.invokeAndWait(() -> {
							for (Window w : Window.getWindows()) {
								JFileChooser chooser = w.isShowing() ? first((Container) w, JFileChooser.class) : null;
								if (chooser != null && !done[0]) {
									// Selecting the file before cancelling makes the test fail if
									// the listener acts on the selection even though the dialog
									// was cancelled.
									chooser.setSelectedFile(file);
									chooser.cancelSelection();
									done[0] = true;
								}
							}
						});
					} catch (Exception e) {
						// run cannot throw checked exceptions, so an interruption or a failure
						// inside invokeAndWait is rethrown unchecked.
						throw new RuntimeException(e);
					}
				}
			}
		};
		// Threads alive before the command are recorded so that only threads started since then
		// are awaited.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		answerer.start();
		listener.actionPerformed(new ActionEvent(listener, 0, command));
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// New threads with the default Thread- name prefix are taken as the job the command
			// started and are joined for up to 60 s each; the answerer has its own name and is
			// skipped.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(60000);
			}
		}
	}

	@Test
	public void configurableRelationExtractionPrintsTheRelationsOfItsSeries() throws Exception {
		// One extra series is added for ConfigurableRelationExtraction's main; its entities are
		// deleted afterwards so the endpoint again holds only the labelled series.
		SRDBEndpoint srdb = new SRDBEndpoint();
		List<SpatialEntity> entities = SampleData.series("dicom:series:1.3.12.2.1107.5.1.4.53004.30000005110700253173400001061", 0);
		srdb.add(entities);
		String printed = stdout(() -> ConfigurableRelationExtraction.main(new String[0]));
		for (SpatialEntity entity : entities) {
			srdb.delete(entity);
		}
		// the heart straight above the bladder, the kidneys side by side
		assertTrue(printed.contains("\nHeart--Aboveof--Urinary_bladder: 1.0\n"));
		assertTrue(printed.contains("\nHeart--Belowof--Urinary_bladder: 0.0\n"));
		assertTrue(printed.contains("\nLeft_kidney--Leftof--Right_kidney: 1.0\n"));
		assertTrue(printed.contains("\nHeart--Leftof--Right_lung: 0.9245\n"));
	}

	@Test
	public void quantitativeCrossValidatorScoresEachLabelledSeriesInOneFold() throws Exception {
		// the validator reuses the folds it finds, so it starts and ends with none
		emptyFolder("crossvalidation");
		QuantitativeCrossValidator.main(new String[0]);
		Map<String, String> expected = new TreeMap<String, String>();
		Map<String, String> quality = new TreeMap<String, String>();
		for (int i = 1; i <= 8; i++) {
			// Expected labels are p for 1001 to 3003, s for 4004 to 6006, and w for 7007 and 8008;
			// i = 5, for example, gives "s".
			expected.put(PREFIX + i + "00" + i, i <= 3 ? "p" : i <= 6 ? "s" : "w");
		}
		for (int fold = 0; fold < 4; fold++) {
			Instances results = read(new File("crossvalidation/training" + fold + ".arff-results.txt.arff"));
			// Four folds of two rows each score all eight series once, which the map comparison at
			// the end confirms.
			assertEquals(2, results.numInstances());
			int positive = 0;
			for (Instance result : results) {
				quality.put(result.stringValue(0), result.stringValue(1));
				// positive counts the fold's p and s series; a fold holding 1001 and 7007 gives 1,
				// so its atlas has 6 - 1 = 5 rows.
				positive += result.stringValue(1).equals("w") ? 0 : 1;
				// all series have the same shape, so each conforms fully in all 364 relations, but
				// no atlas holds the gallbladder of 8008, whose 104 more relations give it 0
				boolean gallbladder = result.stringValue(0).endsWith("8008");
				assertEquals(gallbladder ? 0 : 1, result.value(2), 1e-9);
				// 468 is the 364 relations every series has plus the 104 that the gallbladder
				// adds.
				assertEquals(gallbladder ? 468 : 364, result.value(3), 0);
			}
			// the fold's atlas holds the other perfect and sufficient series
			assertEquals(6 - positive, read(new File("crossvalidation/training" + fold + ".arff")).numInstances());
		}
		assertEquals(expected, quality);
		// The folder is emptied again so no folds remain for the next run to reuse.
		emptyFolder("crossvalidation");
	}

	@Test
	public void dataLoaderKeepsLabelledSeriesOutOfTheRestAndLabelsThem() throws Exception {
		File csv = tmp.newFile("labels.csv");
		// Three rows: 1001 labelled perfect, 7007 labelled wrong, and 9009 with neither label.
		Files.write(csv.toPath(), Arrays.asList("SeriesID,Perfect,Wrong,Volume", PREFIX + "1001,x,,1", PREFIX + "7007,,x,2", PREFIX + "9009,,,3"));
		DataLoader loader = DataLoader.getDataLoader(csv);
		// Only the unlabelled 9009 counts as rest data.
		assertEquals(Collections.singleton(PREFIX + "9009"), loader.getSeriesIDs(loader.getRestData()));
		// the unlabelled 9009 is left out; each row keeps its volume, then its class
		Instances labeled = loader.getLabeledInstances(DataSource.read(csv.getPath()));
		// The text after @data holds volume 1 with class 1 for the perfect 1001, and volume 2 with
		// class 0 for the wrong 7007.
		assertEquals("1,1\n2,0", labeled.toString().split("@data\n")[1].trim());
	}

	@Test
	public void openedAtlasExportsItsRelationsAndMergeWaitsForAnAtlas() throws Exception {
		File arff = tmp.newFile("opened.arff");
		// The opened atlas has one row for 1001 with a direction relation, a Heart--Volume column
		// and Heart--Nextto--Liver.
		Files.write(arff.toPath(), Arrays.asList("@relation atlas", "@attribute SeriesID string", "@attribute Heart--Leftof--Liver numeric",
				"@attribute Heart--Volume numeric", "@attribute Heart--Nextto--Liver numeric", "@data", "'" + PREFIX + "1001',0.9,5,0.5"));
		InformationModel model = new InformationModel();
		model.openModel(arff);
		// no training data loaded: the name of two parts and the term without mapping are skipped
		model.saveAsOwl(new File(tmp.getRoot(), "opened.owl"));
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "opened.owl").toPath())).contains("xDirection xmlns="));

		InformationModel bare = new InformationModel();
		// Dropping column 2, Heart--Volume, leaves SeriesID and the two relations for the bare
		// model.
		model.getInstances().deleteAttributeAt(2);
		// The bare model gets its instances and fuzzy logic through setters, with no config or
		// training data; the test passes as long as both calls return without throwing.
		bare.setInstances(model.getInstances());
		bare.setFuzzyLogic(FuzzyLogic.getLukasiewiczInstance());
		bare.deriveBetweeness();
		bare.mergeInstances();
	}
}
