/*
 * Writes three 3DConversion.log files into a temporary log folder, then checks the log finder
 * panel that EvaluationListener opens, the LogFinder summary file, and the LogParser with its
 * collectors. setUp points the shared config singleton at temporary log and overview folders and
 * tearDown restores the saved paths, so other tests keep their own folders. The panel and the
 * preview appear on the registry's desktop, where the test looks them up.
 */
package dfki.km.medico.srdb.logparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static dfki.km.medico.srdb.testutil.TestSupport.all;

import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.evaluation.EvaluationListener;
import dfki.km.medico.srdb.gui.SRDBStatisticsRegistry;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Corpus > Log data > slices2Volume: the log view over logs made here, rebuilt twice.
 */
public class LogFinderGuiTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final SRDBConfig config = SRDBConfig.getInstance();
	/**
	 * The config's folders before the test, restored in tearDown.
	 */
	private String logFolder, overviewFolder;
	private final JDesktopPane desktop = new JDesktopPane();

	@Before
	public void setUp() throws IOException {
		logFolder = config.getLogFolder();
		overviewFolder = config.getLogOverviewFolder();
		config.setLogFolder(tmp.newFolder("volumes").getPath());
		config.setLogOverviewFolder(tmp.newFolder("overview").getPath());
		SRDBStatisticsRegistry.getInstance().setDesktop(desktop);
		log("p1/s1", "");
		log("p1/s2", "");
		// Only p2/s1 has error text, so the logs split into two without errors and one with an
		// error.
		log("p2/s1", "Cannot read a 16-bit DICOM slice\n");
	}

	@After
	public void tearDown() {
		config.setLogFolder(logFolder);
		config.setLogOverviewFolder(overviewFolder);
	}

	private void log(String folder, String error) throws IOException {
		File dir = new File(config.getLogFolder(), folder);
		dir.mkdirs();
		// Each log has an error section followed by a standard-out section, each opened by its
		// marker line.
		Files.write(new File(dir, "3DConversion.log").toPath(), ("########### Error Out ###########\n" + error
				+ "########### Standard Out ###########\nRead 3 slices from " + folder + "\n").getBytes());
	}

	@Test
	public void rebuildListsTheLogsOnceAndADoubleClickShowsOne() throws Exception {
		// Runs on the Swing event thread; invokeAndWait rethrows a failure from inside it wrapped
		// in an InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			new EvaluationListener().actionPerformed(new ActionEvent(this, 0, "3DConversion"));
			LogFinderPanel panel = all(desktop, LogFinderPanel.class).get(0);
			JButton rebuild = all(panel, JButton.class).get(0);
			// Clicking Rebuild twice must still give the counts 2 and 1, so a rebuild replaces the
			// lists instead of adding to them.
			rebuild.doClick();
			rebuild.doClick();
			assertEquals(2, panel.getStdOutLogCount());
			assertEquals(1, panel.getErrorLogCount());
			assertTrue(new File(config.getLogOverviewFolder(), "3DConversion.log.xml").isFile());

			// The second JList holds the logs with errors.
			JList<?> errors = all(panel, JList.class).get(1);
			// The list gets a size so that the point (5,5) falls on its first row.
			errors.setSize(400, 200);
			((LogPanelListModel) errors.getModel()).mouseClicked(
					new MouseEvent(errors, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			LogPreviewPanel preview = all(desktop, LogPreviewPanel.class).get(0);
			List<JTextArea> texts = all(preview, JTextArea.class);
			// The preview's first text area shows standard out and the second shows the error
			// text.
			assertEquals("Read 3 slices from p2/s1\n", texts.get(0).getText());
			assertEquals("Cannot read a 16-bit DICOM slice\n", texts.get(1).getText());
		});
	}

	@Test
	public void shortFinderWritesReadsAndClosesTheSummary() throws Exception {
		LogFinder finder = new LogFinder(new File(config.getLogOverviewFolder()),
				Arrays.<LogCollector> asList(new LogErrorCollector()));
		finder.generateLogOverview();
		File xml = new File(config.getLogOverviewFolder(), "3DConversion.log.xml");
		assertTrue(xml.isFile());
		assertNotNull(finder.getLogOverview());
		// Lists this process's open descriptors (Linux /proc), so the assertion checks that no
		// open file still points at the summary.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(xml.getCanonicalPath(), fd.getCanonicalPath());
	}

	@Test
	public void parserSplitsAtTheMarkersAndCollectorsSortByErrorText() throws Exception {
		File f = tmp.newFile("organDet.log");
		// The markers here are indented, and the error line has spaces around it.
		Files.write(f.toPath(), "  ########### Error Out ###########\n  oops \n########### Standard Out ###########\nok\n"
				.getBytes());
		LogParser parser = new LogParser(f);
		parser.read();
		// The expected "oops\n" shows the error text is trimmed and ends with one newline.
		assertEquals("oops\n", parser.getError());
		assertEquals("ok\n", parser.getStdout());
		LogCollector errors = new LogErrorCollector();
		LogCollector plain = new LogWOErrorCollector();
		errors.addLog(parser);
		plain.addLog(parser);
		// A log with error text goes only to the error collector.
		assertEquals(1, errors.getLogs().size());
		assertEquals(0, plain.getLogs().size());

		Files.write(f.toPath(), "no markers\n".getBytes());
		LogParser unmarked = new LogParser(f);
		unmarked.read();
		// Without markers, all text counts as standard out and the error is empty.
		assertEquals("", unmarked.getError());
		assertEquals("no markers\n", unmarked.getStdout());
	}
}
