/*
 * Stores organ points for four series and crawls the MHD headers once, then runs the reasoning
 * dialogs and the gender, body-region and inter-body-region mains, checking their tables and
 * printed output. prepare is public and static so other test classes can repeat the same setup.
 * run captures a main's output, echoes it, and removes carriage returns so the expected text with
 * "\n" matches on any platform.
 */
package dfki.km.medico.srdb.reasoning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static dfki.km.medico.srdb.testutil.TestSupport.button;
import static dfki.km.medico.srdb.testutil.TestSupport.first;
import static dfki.km.medico.srdb.testutil.TestSupport.stdout;

import java.io.FileInputStream;
import java.util.Map;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import com.thoughtworks.xstream.XStream;

import dfki.km.medico.aperture.PersistentFileSystemCrawlerExample;
import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.evaluation.utils.SRDBRDFRepository;
import dfki.km.medico.srdb.gui.MainMenuActionListener;
import dfki.km.medico.srdb.gui.SRDBStatisticsRegistry;
import dfki.km.medico.srdb.gui.dialogs.CheckGenderDialog;
import dfki.km.medico.srdb.gui.dialogs.ReasoningDialog;
import dfki.km.medico.srdb.gui.dialogs.ShowAllVolumesDialog;
import dfki.km.medico.srdb.reasoning.gender.GenderReasonerEvaluation;
import dfki.km.medico.srdb.reasoning.interbodyregion.InterBodyRegionReasonerClient;
import dfki.km.medico.srdb.evaluation.utils.RepositoryUtils;
import dfki.km.medico.srdb.testutil.SampleData;
import dfki.km.medico.srdb.testutil.TestSupport.Job;

/**
 * The reasoning jobs over four series: SERIES_1 (a uterus; metadata F, ABDOMEN), SERIES_2 (a
 * testis; metadata F, PELVIS), SERIES_3 (uterus and prostate; metadata O, CHEST) and SERIES_4
 * (only a heart; no metadata).
 */
public class ReasoningJobsTest {

	/**
	 * These two series exist only here; SERIES_1 and SERIES_2 come from SampleData.
	 */
	static final String SERIES_3 = "dicom:series:1.2.826.0.1.3680043.2.1143.3003";
	static final String SERIES_4 = "dicom:series:1.2.826.0.1.3680043.2.1143.4004";

	@BeforeClass
	public static void storeAndCrawl() throws Exception {
		prepare();
	}

	/** Stores the entities and crawls the shipped and the test MHD headers into the repository. */
	public static void prepare() throws Exception {
		SampleData.storeSample();
		SRDBEndpoint srdb = new SRDBEndpoint();
		// Each point names an FMA organ in one series: a uterus for SERIES_1, a testis for
		// SERIES_2, a uterus and a prostate for SERIES_3, and only a heart for SERIES_4.
		srdb.add(new Point3D(0f, 0f, -300f, SampleData.FMA + "Uterus", SampleData.SERIES_1));
		srdb.add(new Point3D(0f, 0f, -400f, SampleData.FMA + "Left_testis", SampleData.SERIES_2));
		srdb.add(new Point3D(0f, 0f, -300f, SampleData.FMA + "Uterus", SERIES_3));
		srdb.add(new Point3D(0f, 0f, -350f, SampleData.FMA + "Prostate", SERIES_3));
		srdb.add(new Point3D(0f, 10f, 30f, SampleData.FMA + "Heart", SERIES_4));
		// The same order as the desktop's reset: close the repository, point the crawler at
		// <dest>/repo, drop the old MHD models, then crawl the shipped and the test headers.
		SRDBRDFRepository.shutdown();
		PersistentFileSystemCrawlerExample.setRepoPath(SRDBConfig.getInstance().getDestRepositoryLoc() + "/repo");
		RepositoryUtils.deleteMHDModels(PersistentFileSystemCrawlerExample.getRepository());
		new PersistentFileSystemCrawlerExample().doCrawling(new String[] { "src/main/resources/mhds", "src/test/resources/reasoning" });
	}

	@Test
	public void reasoningDialogFromVolumeList() throws Exception {
		JDesktopPane desktop = new JDesktopPane();
		SRDBStatisticsRegistry.getInstance().setDesktop(desktop);
		ShowAllVolumesDialog volumes = new ShowAllVolumesDialog();
		// Indices 1 and 2 are selected, and Reasoning opens one dialog per selected volume, hence
		// two frames.
		first(volumes, JList.class).setSelectionInterval(1, 2);
		button(volumes, "Reasoning").doClick();
		assertEquals(2, desktop.getAllFrames().length);
		ReasoningDialog dialog = (ReasoningDialog) desktop.getAllFrames()[0];
		// The frame order is not fixed, so the dialog whose first label names SERIES_2 is chosen.
		if (!first(dialog, JLabel.class).getText().equals("Volume: " + SampleData.SERIES_2)) {
			dialog = (ReasoningDialog) desktop.getAllFrames()[1];
		}
		button(dialog, "Gender").doClick();
		button(dialog, "Body Region").doClick();
		JTable table = first(dialog, JTable.class);
		// Row 1 is gender: metadata F against the reasoned M of the testis. Row 2 is body region:
		// metadata PELVIS against the regions found.
		assertEquals("F", table.getValueAt(1, 1));
		assertEquals("M", table.getValueAt(1, 2));
		assertEquals("PELVIS", table.getValueAt(2, 1));
		assertEquals("[abdomen, pelvis, thorax]", table.getValueAt(2, 2));
	}

	@Test
	public void genderMenuOpensCheckGenderDialog() throws Exception {
		JDesktopPane desktop = new JDesktopPane();
		SRDBStatisticsRegistry.getInstance().setDesktop(desktop);
		// The "checkGender" command opens the CheckGenderDialog on the registry's desktop.
		new MainMenuActionListener().actionPerformed(new java.awt.event.ActionEvent(this, 0, "checkGender"));
		CheckGenderDialog dialog = (CheckGenderDialog) desktop.getAllFrames()[0];
		button(dialog, "Check").doClick();
		assertEquals("Number of inconsistent entities: 0", first(dialog, JTextArea.class).getText());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void genderReasonerAndEvaluation() throws Exception {
		// The qualified name selects the reasoner in the gender package rather than this package's
		// older class of the same name.
		String printed = run(() -> dfki.km.medico.srdb.reasoning.gender.GenderReasoner.main(new String[0]));
		// Each expected line is the reasoned value, the metadata value and then the series.
		// SERIES_3 has both kinds of organ and gets C, and SERIES_4 has neither organ nor
		// metadata.
		assertTrue(printed.contains("M F " + SampleData.SERIES_2));
		assertTrue(printed.contains("C O " + SERIES_3));
		assertTrue(printed.contains("U error " + SERIES_4));
		assertTrue(printed.contains("errors: 1"));
		// The reasoner also writes a map from series to a string array; the first element for
		// SERIES_1 is F.
		Map<String, String[]> written = (Map<String, String[]>) new XStream().fromXML(new FileInputStream("src/main/resources/gender-comparison.xml"));
		assertEquals("F", written.get(SampleData.SERIES_1)[0]);

		printed = run(() -> GenderReasonerEvaluation.main(new String[0]));
		assertTrue(printed.contains("4 cases in total"));
		assertTrue(printed.contains("1 all cases in which the metadata gender is confirmed"));
		assertTrue(printed.contains("1 all cases in which metadata gender is contradictory"));
		// one row per reasoned value: C 0 0 1 0, counted over the columns M F O error in any order
		for (String row : new String[] { "M", "F", "C", "U" }) {
			// Each reasoned value must start a table row, written as a new line, the value, then a
			// tab and an ampersand.
			assertTrue(row, printed.contains("\n" + row + "\t & "));
		}
		assertTrue(printed.contains("error\t & "));
	}

	@Test
	public void olderGenderReasonerTwin() throws Exception {
		// Without qualification this is the GenderReasoner of this package.
		String printed = run(() -> GenderReasoner.main(new String[0]));
		assertTrue(printed.contains("M F " + SampleData.SERIES_2));
		assertTrue(printed.contains("errors: 1"));
	}

	@Test
	public void bodyRegionReasonerAndEvaluation() throws Exception {
		String printed = run(() -> dfki.km.medico.srdb.reasoning.bodyregion.BodyRegionReasoner.main(new String[0]));
		// The two spaces before "id:" match the printed format exactly.
		assertTrue(printed.contains("metadata:CHEST content:pelvis  id:" + SERIES_3));
		assertTrue(printed.contains("errors: 1"));
		printed = run(() -> dfki.km.medico.srdb.reasoning.bodyregion.BodyRegionEvaluation.main(new String[0]));
		// Two series agree, one disagrees and one has no metadata; the last line tallies CHEST
		// once.
		assertTrue(printed.contains("equal:2\nunequal:1\nmetadataEmpty:1\nbodyEmpty:0\nCHEST => 1"));
	}

	@Test
	public void olderBodyRegionReasonerAndEvaluation() throws Exception {
		String printed = run(() -> BodyRegionReasoner.main(new String[0]));
		assertTrue(printed.contains("errors: 1"));
		printed = run(() -> BodyRegionEvaluation.main(new String[0]));
		// The older twin must give the same four counts; its per-metadata tally is not checked.
		assertTrue(printed.contains("equal:2\nunequal:1\nmetadataEmpty:1\nbodyEmpty:0"));
	}

	@Test
	public void interBodyRegionClientPrintsDirections() throws Exception {
		String printed = run(() -> {
			InterBodyRegionReasonerClient.main(new String[0]);
			JFrame frame = null;
			// Searches the visible frames for the client's window by title; if there are several,
			// the last match wins.
			for (java.awt.Frame f : java.awt.Frame.getFrames()) {
				if (f.isVisible() && "Inter Body Region Reasoning".equals(f.getTitle())) {
					frame = (JFrame) f;
				}
			}
			first(frame, JTextField.class).setText(SampleData.FMA + "Heart");
			((JTextField) first(frame, JTextField.class).getParent().getComponent(3)).setText(SampleData.FMA + "Urinary_bladder");
			button(frame, "Submit").doClick();
			frame.dispose();
		});
		// The heart relative to the urinary bladder is printed as [above].
		assertTrue(printed.contains("[above]"));
	}

	/** Runs the job and returns what it printed, echoing it on System.out. */
	static String run(Job job) throws Exception {
		String printed = stdout(job);
		System.out.print(printed);
		// Carriage returns are removed only from the returned text, after the output has been
		// echoed.
		return printed.replace("\r", "");
	}
}
