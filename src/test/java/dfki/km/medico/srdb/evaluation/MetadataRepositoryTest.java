/*
 * Tests the RDF metadata repository on two DICOM series and a folder of .mhd files that makeInput
 * writes once into a class-wide temporary folder. Before each test, freshRepository shuts the
 * shared SRDBRDFRepository down and points the SRDBConfig singleton at new folders. After the
 * class, restoreSettings puts back the five settings saved at the start. Crawls go through
 * PersistentFileSystemCrawlerExample, and count tallies rdf:type statements to check what was
 * stored. Menu and button commands run on helper threads, and dialog closes the JOptionPane they
 * show and returns its message.
 */
package dfki.km.medico.srdb.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static dfki.km.medico.srdb.testutil.TestSupport.button;
import static dfki.km.medico.srdb.testutil.TestSupport.first;
import static dfki.km.medico.srdb.testutil.TestSupport.stdout;

import dfki.km.medico.aperture.PersistentFileSystemCrawlerExample;
import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.batchjob.DICOMMHDSRDBCrawling;
import dfki.km.medico.srdb.batchjob.SRDBCrawler;
import dfki.km.medico.srdb.charts.SRDBChartPanel;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.evaluation.utils.RepositoryUtils;
import dfki.km.medico.srdb.evaluation.utils.SRDBRDFRepository;
import dfki.km.medico.srdb.gui.MainMenuActionListener;
import dfki.km.medico.srdb.gui.SRDBStatisticsRegistry;
import dfki.km.medico.srdb.reasoning.GenericReasoner;
import dfki.km.medico.srdb.testutil.DicomWriter;
import dfki.km.medico.srdb.testutil.SampleData;
import dfki.km.medico.tsa.generated.unified.DicomImage;
import dfki.km.medico.tsa.generated.unified.MHDFile;
import dfki.km.medico.tsa.generated.unified.Volume;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;

import org.apache.commons.httpclient.HttpException;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.ModelSet;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.Variable;
import org.ontoware.rdf2go.model.node.impl.DatatypeLiteralImpl;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.ontoware.rdf2go.vocabulary.RDF;
import org.ontoware.rdf2go.vocabulary.XSD;

/**
 * The RDF metadata repository: the MHD Repository menu, the crawling batch jobs, the Corpus
 * metadata charts and the evaluation mains, on DICOM series and .mhd volumes made here.
 */
public class MetadataRepositoryTest {

	/**
	 * A class rule keeps one folder for all tests, so the input from makeInput is shared while
	 * each test takes new subfolders of it.
	 */
	@ClassRule
	public static final TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The singleton is shared with the code under test, so every setting changed here steers the
	 * menus, crawls and charts.
	 */
	private static final SRDBConfig config = SRDBConfig.getInstance();
	/**
	 * Holds the five settings in the order restoreSettings writes them back, indices 0 to 4.
	 */
	private static String[] saved;
	private static File dicom, mhd;
	/**
	 * The repository folder of the current test, replaced in freshRepository.
	 */
	private File dest;

	@BeforeClass
	public static void makeInput() throws Exception {
		saved = new String[] { config.getDestRepositoryLoc(), config.getSourceLocation(), config.getChartLoc(),
				config.getRepoBackupLocation(), config.getRepositorySource() };
		dicom = tmp.newFolder("dicom");
		// SERIES_2 of the sample data: a woman's abdomen CT, 3 slices
		DicomWriter.writeSeries(new File(dicom, "a"), DicomWriter.sampleSeries(), 3);
		// The DICOM patient id, sex, age, modality, body part, protocol, study date, study
		// description and study and series UIDs are changed, giving a male MR head series with
		// values matching the man.mhd header below.
		Map<String, String> man = DicomWriter.sampleSeries();
		man.put("0010,0020", "PAT0077"); man.put("0010,0040", "M"); man.put("0010,1010", "070Y");
		man.put("0008,0060", "MR"); man.put("0018,0015", "HEAD"); man.put("0018,1030", "Head T1");
		man.put("0008,0020", "20110704"); man.put("0008,1030", "MR HEAD");
		man.put("0020,000D", "1.2.3.77.1"); man.put("0020,000E", "1.2.3.77.1.1");
		// Two slices here plus the three above make the five DicomImage resources counted after
		// crawling this folder.
		DicomWriter.writeSeries(new File(dicom, "b"), man, 2);
		mhd = tmp.newFolder("mhd");
		for (File f : new File("src/main/resources/mhds").listFiles())
			Files.copy(f.toPath(), new File(mhd, f.getName()).toPath());
		Files.write(new File(mhd, "man.mhd").toPath(), ("NDims = 3\nDimSize = 2 2 2\nElementSpacing = 1 1 1\n"
				+ "SeriesInstanceUID = 1.2.3.77.1.1\nStudyInstanceUID = 1.2.3.77.1\nStudyDate = 20110704\n"
				+ "Modality = MR\nProtocolName = Head T1\nBodyPartExamined = HEAD\nPatientID = PAT0077\n"
				+ "PatientSex = M\nPatientAge = 070Y\nElementType = MET_SHORT\nElementDataFile = man.raw\n").getBytes());
		// 16 bytes are the 2 × 2 × 2 voxels at 2 bytes each for MET_SHORT.
		Files.write(new File(mhd, "man.raw").toPath(), new byte[16]);
	}

	@AfterClass
	public static void restoreSettings() {
		config.setDestRepositoryLoc(saved[0]);
		config.setSourceLocation(saved[1]);
		config.setChartLoc(saved[2]);
		config.setRepoBackupLocation(saved[3]);
		config.setRepositorySource(saved[4]);
	}

	@Before
	public void freshRepository() throws Exception {
		// Shutting down first closes any repository opened at the previous destination, so the
		// next initModelSet opens the new one.
		SRDBRDFRepository.shutdown();
		dest = tmp.newFolder();
		config.setDestRepositoryLoc(dest.getPath());
		config.setSourceLocation(mhd.getPath());
		config.setChartLoc(tmp.newFolder().getPath());
		config.setRepoBackupLocation(tmp.newFolder().getPath());
		// A new desktop per test receives the frames and progress bars that the tests then look up
		// through the registry.
		SRDBStatisticsRegistry.getInstance().setDesktop(new JDesktopPane());
	}

	@After
	public void closeRepository() {
		SRDBRDFRepository.shutdown();
	}

	@Test
	public void mhdRepositoryCreateAndResetFromTheMenu() throws Exception {
		// The two series in the dicom folder give 3 + 2 = 5 images before the menu runs.
		crawl(dicom.getPath());
		// a chart or the reasoner holds the shared repository open while the menu crawls
		assertEquals(5, count(DicomImage.RDFS_CLASS));
		// menu returns the message of the dialog the command shows.
		assertEquals("MHD Repository created", menu("createRepo"));
		assertEquals(2, count(MHDFile.RDFS_CLASS));
		// as the first action of a new session, before anything set the crawler's path
		PersistentFileSystemCrawlerExample.setRepoPath(null);
		// Reset drops the MHDFile resources but keeps the crawled DICOM images.
		assertEquals("MHD Repository reseted", menu("resetRepo"));
		assertEquals(0, count(MHDFile.RDFS_CLASS));
		assertEquals(5, count(DicomImage.RDFS_CLASS));
	}

	@Test
	public void mhdRepositoryDownloadFromTheMenu() throws Exception {
		// The repository to serve is crawled into a separate folder and zipped, then the
		// destination is switched back so the download fills an empty folder.
		File served = tmp.newFolder();
		config.setDestRepositoryLoc(served.getPath());
		crawl(dicom.getPath());
		final byte[] zip = zip(served);
		config.setDestRepositoryLoc(dest.getPath());
		// Port 0 lets the system pick a free port, which is read back for the URL below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/repository.zip", exchange -> {
			exchange.sendResponseHeaders(200, zip.length);
			exchange.getResponseBody().write(zip);
			exchange.close();
		}).setAuthenticator(new BasicAuthenticator("repo") {
			@Override
			public boolean checkCredentials(String user, String password) {
				return user.equals(config.getRepoUsername()) && password.equals(config.getRepoPassword());
			}
		});
		server.start();
		try {
			config.setRepositorySource("http://127.0.0.1:" + server.getAddress().getPort() + "/repository.zip");
			new MainMenuActionListener().actionPerformed(new ActionEvent(this, 0, "downloadRepo"));
			JProgressBar bar = first(SRDBStatisticsRegistry.getInstance().getDesktop(), JProgressBar.class);
			// Polls the progress bar for up to 200 × 100 ms = 20 s until it reaches 100.
			for (int i = 0; i < 200 && bar.getValue() < 100; i++)
				Thread.sleep(100);
			assertEquals(100, bar.getValue());
		} finally {
			server.stop(0);
		}
		// The downloaded repository must hold the same five images as the one served.
		assertEquals(5, count(DicomImage.RDFS_CLASS));
	}

	@Test
	public void repositoryDownloadFailsOnAnErrorStatusAndMakesTheFoldersOfNestedFiles() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		// One entry two folders deep, so unpacking must create repo/nested before writing the
		// file.
		out.putNextEntry(new ZipEntry("repo/nested/triples.prop"));
		out.write("x".getBytes());
		out.close();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/nested.zip", exchange -> {
			exchange.sendResponseHeaders(200, bytes.size());
			exchange.getResponseBody().write(bytes.toByteArray());
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The server has no context for /missing.zip, so the request gets a 404.
		RepositoryDownloader missing = new RepositoryDownloader(new java.net.URI(base + "/missing.zip"), "u", "p",
				dest.getPath());
		// The bar is created before the failing download so its value can be checked after the
		// exception.
		JProgressBar bar = missing.createBar();
		try {
			new RepositoryDownloader(new java.net.URI(base + "/nested.zip"), "u", "p", dest.getPath())
					.downloadRepositoryFile();
			// The first download succeeds; the second must throw HttpException, and reaching the
			// next line fails the test.
			missing.downloadRepositoryFile();
			throw new AssertionError("a 404 passed as a download");
		} catch (HttpException e) {
			// A failed download must not leave the bar at 100.
			assertNotEquals(100, bar.getValue());
		} finally {
			server.stop(0);
		}
		assertTrue(new File(dest, "repo/nested/triples.prop").isFile());
	}

	@Test
	public void chartsCountTheirBarsMaximaYearsAndDays() throws Exception {
		ModelSet set = SRDBRDFRepository.initModelSet();
		URI value = new URIImpl("urn:test:value"), date = new URIImpl("urn:test:date");
		// Three subjects hold value a once and b twice, each with a date; two dates fall on one
		// day and one on the next.
		String[][] objects = { { "a", "2011-07-04T09:00:00" }, { "b", "2011-07-04T15:00:00" }, { "b", "2011-07-05T09:00:00" } };
		for (int i = 0; i < objects.length; i++) {
			URI subject = new URIImpl("urn:test:s" + i);
			set.addStatement(new URIImpl("urn:test"), subject, value, new DatatypeLiteralImpl(objects[i][0], XSD._string));
			set.addStatement(new URIImpl("urn:test"), subject, date, new DatatypeLiteralImpl(objects[i][1], XSD._dateTime));
		}
		// counts 1 and 2 give the bars 0, 1 and 2 of one value each
		Histogram histogram = new Histogram(value, "Value", 1);
		histogram.evaluate();
		// Histogram and SemanticHistogram must give the same statistics line for bin size 1.
		assertEquals("Sum: 2, Avg: 0.67, Max: 1, BinSize: 1", subtitle(histogram.createHistogram()));
		SemanticHistogram semantic = new SemanticHistogram(value, "Value", 1);
		semantic.evaluate();
		assertEquals("Sum: 2, Avg: 0.67, Max: 1, BinSize: 1", subtitle(semantic.createHistogram()));
		// A bound list of one value gives two columns in the category dataset.
		SemanticHistogram bounded = new SemanticHistogram(value, "Value", Arrays.asList(1));
		bounded.evaluate();
		bounded.createHistogram();
		assertEquals(2, bounded.createHistogram().getCategoryPlot().getDataset().getColumnCount());

		Map<String, Integer> counts = new HashMap<String, Integer>();
		counts.put("a", 1);
		counts.put("b", 2);
		// Counts 1 and 2 give a sum of 3, an average of 3 / 2 = 1.5 and a maximum of 2.
		assertEquals("Sum: 3, Avg: 1.5, Max: 2", subtitle(new CountEval(counts, "Counts", false).createBarChart()));
		// 760 days are 2 years, and the 2 days of another subject stay apart from them
		Map<String, Integer> ages = new HashMap<String, Integer>();
		ages.put("2", 1);
		ages.put("760", 5);
		// normalize changes the map it is given, keyed by whole years: 2 days give 0, and 760 /
		// 365 ≈ 2.08 gives 2.
		new Agenormalization().normalize(ages);
		assertEquals("{0=1, 2=5}", ages.toString());

		InverseEval dates = new InverseEval(date, "Dates");
		dates.evaluate();
		// The time line's first series has one item per day, two items for the three dates, and
		// the first day holds 2.
		TimeSeries days = ((TimeSeriesCollection) dates.plotTimeLine().getXYPlot().getDataset()).getSeries(0);
		assertEquals(2, days.getItemCount());
		assertEquals(2, days.getValue(new Day(4, 7, 2011)).intValue());
	}

	private static String subtitle(JFreeChart chart) {
		// The first subtitle is a TextTitle carrying the statistics line.
		return ((TextTitle) chart.getSubtitle(0)).getText();
	}

	@Test
	public void batchCrawlingFillsRepositoryDatabaseGraphAndBackups() throws Exception {
		// The sample entities stored first let the database crawl record a volume for SERIES_1 in
		// its own graph.
		SampleData.storeSample();
		// Runs the batch job on both folders with the flags -s, -b and -c, and then checks the
		// repository, the urn:srdb:databasecrawl graph and the backup folder.
		DICOMMHDSRDBCrawling.main(new String[] { "-d", dicom.getPath(), "-m", mhd.getPath(), "-s", "-b", "-c" });
		assertEquals(5, count(DicomImage.RDFS_CLASS));
		assertEquals(2, count(MHDFile.RDFS_CLASS));
		ModelSet set = SRDBRDFRepository.initModelSet();
		assertTrue(set.getModel(new URIImpl("urn:srdb:databasecrawl"))
				.contains(new URIImpl(SampleData.SERIES_1 + ":volume"), RDF.type, Volume.RDFS_CLASS));
		for (String stage : new String[] { "dicom", "mhd" }) {
			// One backup zip per stage, repo_dicom.zip and repo_mhd.zip, must contain
			// triples.prop.
			ZipFile backup = new ZipFile(new File(config.getRepoBackupLocation(), "repo_" + stage + ".zip"));
			assertTrue(backup.getEntry("triples.prop") != null);
			backup.close();
		}
	}

	@Test
	public void batchCrawlingCancelsOnUnknownFlagOrMissingValue() {
		final List<String> messages = new ArrayList<String>();
		// The appender records every rendered message from the batch job's logger; it is removed
		// in finally so later runs do not feed it.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				messages.add(event.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger(DICOMMHDSRDBCrawling.class).addAppender(appender);
		try {
			// An unknown flag -x, and then -d given last with no value, must each cancel the job.
			DICOMMHDSRDBCrawling.main(new String[] { "-d", dicom.getPath(), "-x" });
			DICOMMHDSRDBCrawling.main(new String[] { "-m", mhd.getPath(), "-d" });
		} finally {
			Logger.getLogger(DICOMMHDSRDBCrawling.class).removeAppender(appender);
		}
		assertTrue(messages.contains("Unrecognized argument -x. Bachjob canceled."));
		assertTrue(messages.contains("Invalid number of arguments. Bachjob canceled."));
		// Neither run may create the repository folder.
		assertFalse(new File(dest, "repo").exists());
	}

	@Test
	public void srdbCrawlerCorrectsShortLabelsAndPrintsEntities() throws Exception {
		SampleData.storeSample();
		SRDBEndpoint srdb = new SRDBEndpoint();
		// A cube labelled KidneyLeft under its own series must come out of the crawler labelled as
		// the FMA Left_kidney.
		srdb.add(SampleData.cube("KidneyLeft", "dicom:series:1.2.3.99", 0, 0, 0, 5));
		String printed = stdout(() -> SRDBCrawler.main(new String[0]));
		assertTrue(printed.contains("dicom:series:1.2.3.99:volume - " + RDF.type + " - " + Volume.RDFS_CLASS));
		assertTrue(printed.contains(SampleData.SERIES_2 + ":volume - " + RDF.type + " - " + Volume.RDFS_CLASS));
		for (SpatialEntity s : srdb.getAll(null, "dicom:series:1.2.3.99"))
			assertEquals(SampleData.FMA + "Left_kidney", s.getAnatomicalEntity());
	}

	@Test
	public void corpusMetadataChartsAndSaveChart() throws Exception {
		// Crawls the DICOM and .mhd folders together so the charts see both kinds of metadata.
		crawl(dicom.getPath(), mhd.getPath());
		String[] items = { "gender", "studyDesc", "bodyReg", "protNames", "modality", "studyDate", "patientStudy",
				"studySeries", "personPatient", "age", DicomImage.CONTAINEDINSERIES.toString(), "Series/Patient" };
		// Expected tab counts, one per item at the same index: gender gives 1 tab, studyDesc gives
		// 2, and so on.
		int[] tabs = { 1, 2, 1, 2, 1, 2, 3, 3, 1, 3, 4, 4 };
		JDesktopPane desktop = SRDBStatisticsRegistry.getInstance().getDesktop();
		for (int i = 0; i < items.length; i++) {
			// Clearing the desktop first lets first find only the tabbed pane of the current
			// chart.
			desktop.removeAll();
			new EvaluationListener().actionPerformed(new ActionEvent(this, 0, items[i]));
			assertEquals(items[i], tabs[i], first(desktop, JTabbedPane.class).getTabCount());
		}
		String sex = new String(Files.readAllBytes(new File(config.getChartLoc(), "Sex.txt").toPath()));
		// Sex.txt lists each value with a tab and its count.
		assertTrue(sex, sex.contains("F\t2\n") && sex.contains("M\t1\n"));
		assertTrue(new File(config.getChartLoc(), "Study_Series.txt").isFile());
		assertTrue(new File(config.getChartLoc(), "Series_Patient.binSize_0.txt").isFile());
		// one series of 3 slices and one of 2
		String slices = new String(Files.readAllBytes(new File(config.getChartLoc(), "Number of Slices.binSize_1.txt").toPath()));
		assertTrue(slices, slices.contains("3\t1\n") && slices.contains("2\t1\n"));
		// the charts leave the shared model set open for the reasoner
		assertEquals("F", GenericReasoner.getInstance().getGenderFromMetadata(SampleData.SERIES_2));

		final SRDBChartPanel panel = first(desktop, SRDBChartPanel.class);
		// dialog clicks Save Chart on a helper thread and returns the confirmation message, whose
		// tail is the path of the saved file.
		String saved = dialog(() -> button(panel, "Save Chart").doClick());
		assertTrue(saved, saved.startsWith("Chart was saved as "));
		assertTrue(new File(saved.substring("Chart was saved as ".length())).length() > 0);
	}

	@Test
	public void slicesPerVolumeDataminingAndEvaluation() throws Exception {
		SampleData.storeSample();
		crawl(dicom.getPath());
		File xml = new File("src/main/resources/SlicesPerVolume.xml");
		File histogram = new File("src/main/resources/SlicesPerVolume-histogram.txt");
		try {
			// The datamining main writes SlicesPerVolume.xml, which maps SERIES_2 to 3 slices once
			// whitespace is removed; the evaluation main then writes a histogram of slice counts.
			SlicesPerVolumeDatamining.main(new String[0]);
			assertTrue(new String(Files.readAllBytes(xml.toPath())).replaceAll("\\s", "")
					.contains("<string>" + SampleData.SERIES_2 + "</string><int>3</int>"));
			SlicesPerVolumeEvaluation.main(new String[0]);
			String lines = new String(Files.readAllBytes(histogram.toPath()));
			// The histogram holds one volume with 3 slices and one with 0.
			assertTrue(lines, lines.contains("3\t1\n") && lines.contains("0\t1\n"));
		} finally {
			// The mains write under src/main/resources, so their files are deleted even when an
			// assertion fails.
			xml.delete();
			histogram.delete();
			new File("src/main/resources/SlicesPerVolume.txt").delete();
		}
	}

	@Test
	public void semanticCountInverseAndRepositoryUtilsMains() throws Exception {
		crawl(dicom.getPath(), mhd.getPath());
		ModelSet set = SRDBRDFRepository.initModelSet();
		URI volume = new URIImpl(SampleData.SERIES_2 + ":volume");
		// Adds a volume statement for SERIES_2 to the databasecrawl graph, then shuts the
		// repository so the mains open it themselves.
		set.addStatement(new URIImpl("urn:srdb:databasecrawl"), volume, RDF.type, Volume.RDFS_CLASS);
		SRDBRDFRepository.shutdown();

		SemanticCountEval.main(new String[0]);
		// SemanticCountEval leaves a frame showing its Sex chart; each showing frame with a chart
		// panel is checked and disposed.
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing() && first(frame, org.jfree.chart.ChartPanel.class) != null) {
				assertEquals("Sex", first(frame, org.jfree.chart.ChartPanel.class).getChart().getTitle().getText());
				assertTrue(frame.getWidth() > 100);
				frame.dispose();
			}
		}
		String dates = stdout(() -> InverseEval.main(new String[0]));
		// InverseEval prints each date with its subject.
		assertTrue(dates, dates.contains("2011-07-04T00:00:00: dicom:study:1.2.3.77.1 \n"));
		String volumes = stdout(() -> RepositoryUtils.main(new String[0]));
		// RepositoryUtils must list the added volume and report one resource extracted.
		assertTrue(volumes, volumes.contains(volume + " - " + RDF.type) && volumes.contains("1 resources extracted"));
	}

	/** Crawls the folders into the repository of the settings, as the batch job does. */
	private static void crawl(String... roots) throws Exception {
		// The crawler keeps its repository path in a static setting, so it is set from the current
		// destination before every crawl.
		PersistentFileSystemCrawlerExample.setRepoPath(config.getDestRepositoryLoc() + "/repo");
		new PersistentFileSystemCrawlerExample().doCrawling(roots);
	}

	private static int count(URI type) {
		// Matches statements with predicate rdf:type and the given class, in any graph and for any
		// subject.
		ClosableIterator<Statement> it = SRDBRDFRepository.initModelSet().findStatements(Variable.ANY, Variable.ANY,
				RDF.type, type);
		int n = 0;
		// The loop only advances the iterator, counting statements; the iterator is closed
		// afterwards to release the repository.
		for (; it.hasNext(); it.next())
			n++;
		it.close();
		return n;
	}

	/** Runs a menu command and returns the message of the dialog it shows, closing the dialog. */
	private static String menu(final String command) throws Exception {
		// The command string also serves as the event source.
		return dialog(() -> new MainMenuActionListener().actionPerformed(new ActionEvent(command, 0, command)));
	}

	private static String dialog(Runnable action) throws Exception {
		// The action runs on its own thread because a modal dialog blocks the thread that shows it
		// until the dialog is closed.
		Thread thread = new Thread(action);
		thread.start();
		// Polls up to 300 × 100 ms = 30 s for a showing JDialog with a JOptionPane; disposing the
		// dialog lets the action go on, and the action is then awaited for up to 10 s.
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = first(w, JOptionPane.class);
					if (pane != null) {
						String message = String.valueOf(pane.getMessage());
						w.dispose();
						thread.join(10000);
						return message;
					}
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog shown");
	}

	/** The zip that a repository server serves: the folder repo/ and its files. */
	private static byte[] zip(File folder) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		// Entry names are relative to folder, so each starts with repo/.
		try (Stream<Path> walk = Files.walk(new File(folder, "repo").toPath())) {
			for (Path p : (Iterable<Path>) walk::iterator) {
				String name = folder.toPath().relativize(p).toString();
				// Lock files of the live repository are left out of the zip.
				if (name.startsWith("repo/lock"))
					continue;
				// Directory entries end in / as the zip format marks folders, and they carry no
				// data.
				out.putNextEntry(new ZipEntry(Files.isDirectory(p) ? name + "/" : name));
				if (!Files.isDirectory(p))
					out.write(Files.readAllBytes(p));
				out.closeEntry();
			}
		}
		out.close();
		return bytes.toByteArray();
	}
}
