package dfki.km.medico.srdb.reasoning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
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

/**
 * The reasoning jobs over four series: SERIES_1 (a uterus; metadata F, ABDOMEN), SERIES_2 (a
 * testis; metadata F, PELVIS), SERIES_3 (uterus and prostate; metadata O, CHEST) and SERIES_4
 * (only a heart; no metadata).
 */
public class ReasoningJobsTest {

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
		srdb.add(new Point3D(0f, 0f, -300f, SampleData.FMA + "Uterus", SampleData.SERIES_1));
		srdb.add(new Point3D(0f, 0f, -400f, SampleData.FMA + "Left_testis", SampleData.SERIES_2));
		srdb.add(new Point3D(0f, 0f, -300f, SampleData.FMA + "Uterus", SERIES_3));
		srdb.add(new Point3D(0f, 0f, -350f, SampleData.FMA + "Prostate", SERIES_3));
		srdb.add(new Point3D(0f, 10f, 30f, SampleData.FMA + "Heart", SERIES_4));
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
		find(volumes, JList.class, null).setSelectionInterval(1, 2);
		find(volumes, AbstractButton.class, "Reasoning").doClick();
		assertEquals(2, desktop.getAllFrames().length);
		ReasoningDialog dialog = (ReasoningDialog) desktop.getAllFrames()[0];
		if (!find(dialog, JLabel.class, null).getText().equals("Volume: " + SampleData.SERIES_2)) {
			dialog = (ReasoningDialog) desktop.getAllFrames()[1];
		}
		find(dialog, AbstractButton.class, "Gender").doClick();
		find(dialog, AbstractButton.class, "Body Region").doClick();
		JTable table = find(dialog, JTable.class, null);
		assertEquals("F", table.getValueAt(1, 1));
		assertEquals("M", table.getValueAt(1, 2));
		assertEquals("PELVIS", table.getValueAt(2, 1));
		assertEquals("[abdomen, pelvis, thorax]", table.getValueAt(2, 2));
	}

	@Test
	public void genderMenuOpensCheckGenderDialog() throws Exception {
		JDesktopPane desktop = new JDesktopPane();
		SRDBStatisticsRegistry.getInstance().setDesktop(desktop);
		new MainMenuActionListener().actionPerformed(new java.awt.event.ActionEvent(this, 0, "checkGender"));
		CheckGenderDialog dialog = (CheckGenderDialog) desktop.getAllFrames()[0];
		find(dialog, AbstractButton.class, "Check").doClick();
		assertEquals("Number of inconsistent entities: 0", find(dialog, JTextArea.class, null).getText());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void genderReasonerAndEvaluation() throws Exception {
		String printed = run(() -> { dfki.km.medico.srdb.reasoning.gender.GenderReasoner.main(new String[0]); return null; });
		assertTrue(printed.contains("M F " + SampleData.SERIES_2));
		assertTrue(printed.contains("C O " + SERIES_3));
		assertTrue(printed.contains("U error " + SERIES_4));
		assertTrue(printed.contains("errors: 1"));
		Map<String, String[]> written = (Map<String, String[]>) new XStream().fromXML(new FileInputStream("src/main/resources/gender-comparison.xml"));
		assertEquals("F", written.get(SampleData.SERIES_1)[0]);

		printed = run(() -> { GenderReasonerEvaluation.main(new String[0]); return null; });
		assertTrue(printed.contains("4 cases in total"));
		assertTrue(printed.contains("1 all cases in which the metadata gender is confirmed"));
		assertTrue(printed.contains("1 all cases in which metadata gender is contradictory"));
		// one row per reasoned value: C 0 0 1 0, counted over the columns M F O error in any order
		for (String row : new String[] { "M", "F", "C", "U" }) {
			assertTrue(row, printed.contains("\n" + row + "\t & "));
		}
		assertTrue(printed.contains("error\t & "));
	}

	@Test
	public void olderGenderReasonerTwin() throws Exception {
		String printed = run(() -> { GenderReasoner.main(new String[0]); return null; });
		assertTrue(printed.contains("M F " + SampleData.SERIES_2));
		assertTrue(printed.contains("errors: 1"));
	}

	@Test
	public void bodyRegionReasonerAndEvaluation() throws Exception {
		String printed = run(() -> { dfki.km.medico.srdb.reasoning.bodyregion.BodyRegionReasoner.main(new String[0]); return null; });
		assertTrue(printed.contains("metadata:CHEST content:pelvis  id:" + SERIES_3));
		assertTrue(printed.contains("errors: 1"));
		printed = run(() -> { dfki.km.medico.srdb.reasoning.bodyregion.BodyRegionEvaluation.main(new String[0]); return null; });
		assertTrue(printed.contains("equal:2\nunequal:1\nmetadataEmpty:1\nbodyEmpty:0\nCHEST => 1"));
	}

	@Test
	public void olderBodyRegionReasonerAndEvaluation() throws Exception {
		String printed = run(() -> { BodyRegionReasoner.main(new String[0]); return null; });
		assertTrue(printed.contains("errors: 1"));
		printed = run(() -> { BodyRegionEvaluation.main(new String[0]); return null; });
		assertTrue(printed.contains("equal:2\nunequal:1\nmetadataEmpty:1\nbodyEmpty:0"));
	}

	@Test
	public void interBodyRegionClientPrintsDirections() throws Exception {
		String printed = run(() -> {
			InterBodyRegionReasonerClient.main(new String[0]);
			JFrame frame = null;
			for (java.awt.Frame f : java.awt.Frame.getFrames()) {
				if (f.isVisible() && "Inter Body Region Reasoning".equals(f.getTitle())) {
					frame = (JFrame) f;
				}
			}
			find(frame, JTextField.class, null).setText(SampleData.FMA + "Heart");
			((JTextField) find(frame, JTextField.class, null).getParent().getComponent(3)).setText(SampleData.FMA + "Urinary_bladder");
			find(frame, AbstractButton.class, "Submit").doClick();
			frame.dispose();
			return null;
		});
		assertTrue(printed.contains("[above]"));
		// the other spelling of the bladder; kidney centres too close for a direction
		assertEquals("[below]", InterBodyRegionReasonerClient.checkBodyRegion(SampleData.FMA + "Urinary_Bladder", SampleData.FMA + "Heart").toString());
		assertTrue(InterBodyRegionReasonerClient.checkBodyRegion(SampleData.FMA + "Left_kidney", SampleData.FMA + "Right_kidney").isEmpty());
	}

	/** Runs the job and returns what it printed. */
	static String run(Callable<Void> job) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			job.call();
		} finally {
			System.setOut(out);
		}
		out.print(buffer);
		return buffer.toString().replace("\r", "");
	}

	/** The first component of the type (with the text, for buttons) in the container's tree. */
	static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
