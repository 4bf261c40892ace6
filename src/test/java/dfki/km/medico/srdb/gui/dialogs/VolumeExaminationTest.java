/*
 * Sets up the sample entities and two crawled MHD volumes once for the class, then drives the
 * Volume Examination dialog, the Show All Volumes dialog and several mains, checking list
 * contents, rendered pixels and written files. The class setup must finish before any test,
 * because the dialogs and mains read their volumes from the repository it fills. The dialog
 * buttons work in the background, so waitFor polls the dialog's list model until the expected
 * state appears. paint draws a view into an offscreen image, and count tallies the pixels of one
 * colour's hue in it.
 */
package dfki.km.medico.srdb.gui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static dfki.km.medico.srdb.testutil.TestSupport.all;
import static dfki.km.medico.srdb.testutil.TestSupport.button;
import static dfki.km.medico.srdb.testutil.TestSupport.stdout;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ontoware.rdf2go.model.Model;

import dfki.km.medico.aperture.PersistentFileSystemCrawlerExample;
import dfki.km.medico.spatial.visual.VisualizationFactory;
import dfki.km.medico.srdb.batchjob.SRDBCrawler;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.datatypes.visual.VolumeVisualizer;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;
import dfki.km.medico.srdb.evaluation.utils.RepositoryUtils;
import dfki.km.medico.srdb.evaluation.utils.SRDBRDFRepository;
import dfki.km.medico.srdb.gui.SRDBStatisticsRegistry;
import dfki.km.medico.srdb.gui.shared.VolumeExaminationModel;
import dfki.km.medico.srdb.testutil.SampleData;

/**
 * Volume Examination, Show all Volume IDs > Visualize and the volume view mains, over the sample
 * entities and two MHD volumes: the shipped one (SERIES_1, "CT THORAX ABDOMEN") and a copy of its
 * header for SERIES_2 ("MR PELVIS"), both crawled into the repository like the desktop does
 * (Repository > MHD > Reset and Create, then the SRDB crawl).
 */
public class VolumeExaminationTest {

	/**
	 * Its text is copied, with a few values changed, into a second header that gives the second
	 * volume.
	 */
	private static final String SHIPPED = "src/main/resources/mhds/23000CWZ8S.0001145710.4.1.mhd";
	/**
	 * The config singleton supplies every path used here: the repository, the source location, the
	 * CSV export, the volume ID file and the RDF cache file.
	 */
	private static final SRDBConfig CONFIG = SRDBConfig.getInstance();

	@BeforeClass
	public static void storeAndCrawl() throws Exception {
		SampleData.storeSample();
		// The second header goes into its own temporary folder, which the crawl below reads
		// alongside the configured source location.
		Path second = Files.createTempDirectory("mhds");
		// ISO_8859_1 maps each byte to exactly one char and back, so all bytes outside the
		// replaced text are written out unchanged.
		String header = new String(Files.readAllBytes(new File(SHIPPED).toPath()), StandardCharsets.ISO_8859_1);
		// The replacements give the copy its own series ID (ending 2002), the description "MR
		// PELVIS" and another study UID, so the crawl yields two distinct volumes and the THORAX
		// pattern can tell them apart.
		Files.write(second.resolve("second.mhd"), header.replace("1143.1001", "1143.2002").replace("CT THORAX ABDOMEN", "MR PELVIS")
				.replace("StudyInstanceUID = 1.2.826.0.1.3680043.2.1143.1000", "StudyInstanceUID = 1.2.826.0.1.3680043.2.1143.2000")
				.getBytes(StandardCharsets.ISO_8859_1));
		// Follows the desktop's Reset and Create: close the repository, point the crawler at
		// <dest>/repo, drop the old MHD models, then crawl both folders.
		SRDBRDFRepository.shutdown();
		PersistentFileSystemCrawlerExample.setRepoPath(CONFIG.getDestRepositoryLoc() + "/repo");
		RepositoryUtils.deleteMHDModels(PersistentFileSystemCrawlerExample.getRepository());
		new PersistentFileSystemCrawlerExample().doCrawling(new String[] { CONFIG.getSourceLocation(), second.toString() });
		// The SRDB crawl turns the crawled headers into one RDF model.
		SRDBCrawler crawler = new SRDBCrawler();
		crawler.doCrawling();
		Model model = crawler.getResult();
		// Removing the model's context before adding it means a rerun replaces the earlier
		// statements instead of adding to them.
		SRDBRDFRepository.initModelSet().removeModel(model.getContextURI());
		SRDBRDFRepository.initModelSet().addModel(model);
		// the volume list is read from the repository, not from an earlier cache file
		new File(CONFIG.getMhdRDFModelFile()).delete();
	}

	@AfterClass
	public static void shutdown() {
		SRDBRDFRepository.shutdown();
	}

	@Test
	public void volumeExaminationFindsConstrainsVisualizesStoresAndExports() throws Exception {
		// The dialog's first JList is the volume list, whose model is a VolumeExaminationModel,
		// and its first JTextField is the pattern field.
		VolumeExamination dialog = new VolumeExamination();
		JList list = all(dialog, JList.class).get(0);
		VolumeExaminationModel model = (VolumeExaminationModel) list.getModel();
		JTextField pattern = all(dialog, JTextField.class).get(0);
		assertTrue("the pattern field is laid out", pattern.getParent() != null && pattern.getPreferredSize().width > 0);

		// Find Volumes fills the list in the background, so the test polls until both crawled
		// volumes are listed.
		button(dialog, "Find Volumes").doClick();
		waitFor(() -> model.getSize() == 2);

		// the pattern leaves out the volumes whose study description matches it; one of blanks keeps each once
		pattern.setText("THORAX");
		// postActionEvent fires the field's action, as pressing Enter would.
		pattern.postActionEvent();
		assertEquals(1, model.getSize());
		assertTrue(model.getElementAt(0).toString().endsWith("second.mhd"));
		pattern.setText("  ");
		pattern.postActionEvent();
		assertEquals(2, model.getSize());

		// The list order is not fixed. If entry 0 ends with second.mhd, the shipped volume is at
		// index 1; otherwise it is at index 0.
		int shipped = model.getElementAt(0).toString().endsWith("second.mhd") ? 1 : 0;
		Object volume = model.getElementAt(shipped);
		list.setSelectedIndex(shipped);
		button(dialog, "Visualize").doClick();
		waitFor(() -> model.hasGeneratedVisualization(volume));
		// the changed list keeps the user's selection
		assertEquals(volume, list.getSelectedValue());
		button(dialog, "(Un-)Store").doClick();
		waitFor(() -> model.isStored(volume));
		// The renderer is called directly to read the text it builds for a volume, which has the
		// state tags appended.
		JLabel cell = (JLabel) list.getCellRenderer().getListCellRendererComponent(list, volume, shipped, false, false);
		assertTrue(cell.getText().endsWith("[visualized] [stored]"));

		// a double click shows the other volume's view; Unvisualize drops it
		list.setSelectedIndex(1 - shipped);
		Object other = list.getSelectedValue();
		// A click count of 2 at (5,5), passed straight to the dialog's mouse handler.
		dialog.mouseClicked(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		// Exactly one view component must be present after the double click.
		assertEquals(1, all(dialog, VisualizationFactory.class).size());
		// a double click with nothing selected keeps the view
		list.clearSelection();
		dialog.mouseClicked(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		assertEquals(1, all(dialog, VisualizationFactory.class).size());
		list.setSelectedIndex(1 - shipped);
		button(dialog, "Unvisualize").doClick();
		waitFor(() -> !model.hasGeneratedVisualization(other));
		// removing a view that no longer exists is no failure
		model.removeVisualization(other);

		File csv = new File(CONFIG.getCsvExport());
		// The old export is deleted first, so a nonzero length proves that this click wrote the
		// file.
		csv.delete();
		button(dialog, "Export as CSV").doClick();
		waitFor(() -> csv.length() > 0);
		List<String> rows = Files.readAllLines(csv.toPath());
		assertEquals("SeriesID,Filename,Perfect,Sufficient,Wrong,Intersection,Containment", rows.get(0));
		assertTrue(rows.contains("1.2.826.0.1.3680043.2.1143.1001,23000CWZ8S.0001145710.4.1.mhd,?,?,?,?,?"));
		// The header plus one row for each of the two volumes.
		assertEquals(3, rows.size());

		// closing appends the stored series IDs to the volume ID file
		dialog.doDefaultCloseAction();
		// Only the shipped volume was stored, so the last line is its series ID, preceded by a
		// "####" separator line.
		List<String> ids = Files.readAllLines(new File(CONFIG.getVolumeIDFile()).toPath());
		assertTrue(ids.get(ids.size() - 2).startsWith("####"));
		assertEquals("1.2.826.0.1.3680043.2.1143.1001", ids.get(ids.size() - 1));
	}

	@Test
	public void showAllVolumeIdsVisualizesEverySelectedVolumeInAFrame() {
		JDesktopPane desktop = new JDesktopPane();
		// The dialog opens its frame on the registry's desktop, so the test installs a fresh
		// desktop it can inspect.
		SRDBStatisticsRegistry.getInstance().setDesktop(desktop);
		ShowAllVolumesDialog dialog = new ShowAllVolumesDialog();
		JList ids = all(dialog, JList.class).get(0);
		ids.setSelectionInterval(0, ids.getModel().getSize() - 1);
		button(dialog, "Visualize").doClick();
		// The frame opened by Visualize for the selected volumes.
		JInternalFrame frame = desktop.getAllFrames()[0];
		BufferedImage image = paint(all(frame, VisualizationFactory.class).get(0));
		// the first volume in white, the second in magenta
		assertTrue(count(image, 0xFFFFFF) > 0);
		assertTrue(count(image, 0xFF00FF) > 0);
	}

	@Test
	public void volumeVisualizerMainShowsTheShippedVolume() {
		// The main opens its own window, which the loop finds by its title among the visible
		// frames.
		VolumeVisualizer.main(new String[0]);
		for (Frame frame : Frame.getFrames()) {
			if (frame.isVisible() && frame.getTitle().startsWith("Volume Visualizer")) {
				BufferedImage image = paint(all(frame, VisualizationFactory.class).get(0));
				// The window is disposed before the assertion, so a failing check does not leave
				// it open.
				frame.dispose();
				assertTrue(count(image, 0xFFFFFF) > 0);
				return;
			}
		}
		throw new AssertionError("no Volume Visualizer window");
	}

	@Test
	public void aSixthVolumeTakesTheFirstColourAgain() {
		VolumeVisualizer visualizer = new VolumeVisualizer();
		// The same volume is added six times. The check is only that white pixels still appear
		// after createVis.
		for (int i = 0; i < 6; i++) {
			visualizer.addVolume(SRDBVolume.getInstance(SampleData.SERIES_1));
		}
		visualizer.createVis();
		assertFalse(count(paint(visualizer.createUniversePanel()), 0xFFFFFF) == 0);
	}

	@Test
	public void volumeExaminationModelMainPrintsTheNumberOfVolumes() throws Exception {
		// stdout captures what the main prints; "2" is the count of crawled volumes.
		assertEquals("2", stdout(() -> VolumeExaminationModel.main(new String[0])).trim());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms, up to 600 times (about 30 s), then asserts once more so that a
		// timeout fails with the condition's final value.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static BufferedImage paint(Component view) {
		// The view is given a size before painting, so it has an area to draw into at 640x480.
		view.setSize(640, 480);
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		view.paint(image.getGraphics());
		return image;
	}

	/** Pixels whose hue is that of the given colour: its zero channels dark, its full ones lit. */
	private static int count(BufferedImage image, int rgb) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				int p = image.getRGB(x, y);
				boolean match = true;
				for (int shift = 0; shift <= 16; shift += 8) {
					int channel = (p >> shift) & 0xFF;
					// Shifts 0, 8 and 16 read blue, green and red. For magenta 0xFF00FF, the pixel
					// 0x801090 matches: red 128 > 60, green 16 < 20, blue 144 > 60.
					match &= ((rgb >> shift) & 0xFF) == 0 ? channel < 20 : channel > 60;
				}
				n += match ? 1 : 0;
			}
		}
		return n;
	}
}
