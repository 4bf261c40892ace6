/*
 * Drives the data-mining, help and patient-record commands through MainMenuActionListener against
 * the stored sample data, then checks the tables, text areas, images and exported files of the
 * internal frame each command opens. Setup stores the sample and registers one shared JDesktopPane
 * once per class, and every test starts from an emptied desktop. A click that opens a modal dialog
 * blocks the test thread, so answer must be armed before that click. It runs a daemon thread that
 * waits for each showing JDialog in turn and answers it on the event thread. The plot tests read
 * files that the dialogs write into the gnuplot-data resource folder.
 */
package dfki.km.medico.srdb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static dfki.km.medico.srdb.testutil.TestSupport.all;
import static dfki.km.medico.srdb.testutil.TestSupport.button;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.gui.dialogs.AnatomicalEntityDistancesDialog;
import dfki.km.medico.srdb.gui.dialogs.DetailedStatsDialog;
import dfki.km.medico.srdb.gui.dialogs.DirectionsToNeighboursDialog;
import dfki.km.medico.srdb.gui.dialogs.EntitiesOnTheSameHorizontalSliceDialog;
import dfki.km.medico.srdb.gui.dialogs.PlotOrganPositionsDialog;
import dfki.km.medico.srdb.gui.dialogs.SRDBStats;
import dfki.km.medico.srdb.gui.dialogs.ShowAllEntitiesDialog;
import dfki.km.medico.srdb.gui.dialogs.ShowAllOrganTypesDialog;
import dfki.km.medico.srdb.gui.dialogs.ShowAllVolumesDialog;
import dfki.km.medico.srdb.gui.dialogs.ShowEntitiesBySeriesIdDialog;
import dfki.km.medico.srdb.gui.dialogs.ShowImageDialog;
import dfki.km.medico.srdb.gui.dialogs.TermFrequenciesDialog;
import dfki.km.medico.srdb.gui.shared.AnatomicalEntityList;
import dfki.km.medico.srdb.gui.shared.ImageAcquisionIDList;
import dfki.km.medico.srdb.testutil.SampleData;

/**
 * The Data Mining, Help and Corpus > Patient records jobs, each started through the main menu's
 * listener on the sample entities; file choosers get a file and messages are closed by
 * {@link #answer(File...)}.
 */
public class DataMiningMenuTest {

	/**
	 * Relative path resolved against the working directory; the plot tests read the .dat and .png
	 * files written there after "Plot".
	 */
	private static final String DATA = "src/main/resources/gnuplot-data/";

	/**
	 * Static so that the one desktop registered in storeSample is the one frame() searches in
	 * every test.
	 */
	private static JDesktopPane desktop;

	/** The message of the last dialog closed by {@link #answer(File...)}. */
	private static volatile String lastMessage;

	/**
	 * Gives each test a fresh folder for exported files, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void storeSample() {
		// Runs only once per class, so every test relies on the same 16 sample entities and must
		// undo anything it adds.
		SampleData.storeSample();
		desktop = new JDesktopPane();
		// The menu listener places its frames on the registry's desktop, which is how open() can
		// find them here.
		SRDBStatisticsRegistry.getInstance().setDesktop(desktop);
	}

	@Before
	public void emptyDesktop() {
		// Without this, frame() could return a frame of the same class left over from an earlier
		// test, since it takes the first match.
		desktop.removeAll();
	}

	@Test
	public void generalStatsCountsAndExports() throws Exception {
		JInternalFrame frame = open("generalStats", SRDBStats.class);
		TableModel table = find(frame, JTable.class, 0).getModel();
		assertEquals(16, table.getValueAt(0, 1));
		assertEquals(4, table.getValueAt(1, 1));
		assertEquals(12, table.getValueAt(2, 1));
		assertEquals(2, table.getValueAt(3, 1));
		assertEquals(6, table.getValueAt(5, 1));
		// The LaTeX row for Mesh carries 12, the same value checked in row 2 of the table.
		String latex = export(frame, "Save as Latex table");
		assertTrue(latex, latex.contains("\\# instances of Mesh & 12\\\\\n\\hline"));
		// a file clicked in the chooser and then cancelled is not written
		File cancelled = folder.newFile("cancelled.tex");
		// The chooser is clicked and then cancelled because of the "cancelled" name prefix, and
		// the null then closes the message dialog that follows the cancel.
		answer(cancelled, null);
		button(frame, "Save as Latex table").doClick();
		// newFile creates the file empty, so a length of 0 shows that the cancelled export wrote
		// nothing.
		assertEquals(0, cancelled.length());
	}

	@Test
	public void detailedStatsGivesShareOfVolumes() throws Exception {
		JInternalFrame frame = open("detailedStatsItem", DetailedStatsDialog.class);
		TableModel table = find(frame, JTable.class, 0).getModel();
		assertEquals(8, table.getRowCount());
		assertEquals("Left_kidney", table.getValueAt(0, 0));
		// The share is held in the table as a String, not a number.
		assertEquals("100.0", table.getValueAt(0, 1));
		String latex = export(frame, "Save as Latex table");
		assertTrue(latex, latex.contains("\\textbf{Concept name} & \\textbf{Found in \\% of all volumes}\\\\"));
		assertTrue(latex, latex.contains("Urinary\\_bladder & 100.0\\\\"));
	}

	@Test
	public void listEntitiesTypesAndVolumes() {
		JInternalFrame frame = open("showAllMeshes", ShowAllEntitiesDialog.class);
		find(frame, JCheckBox.class, 0).setSelected(false);
		button(frame, "List").doClick();
		// The dashed separator ends each listed entity, so splitting the text gives 12 pieces.
		assertEquals(12, find(frame, JTextArea.class, 0).getText().split("-----------------------------------\n").length);

		frame = open("showAllOrganTypes", ShowAllOrganTypesDialog.class);
		button(frame, "Search").doClick();
		assertEquals(8, find(frame, JTextArea.class, 0).getText().split("\n").length);

		frame = open("showAllVolumeIds", ShowAllVolumesDialog.class);
		assertEquals(2, find(frame, JList.class, 0).getModel().getSize());
		assertEquals(SampleData.SERIES_2, find(frame, JList.class, 0).getModel().getElementAt(1));
	}

	@Test
	public void entitiesOfAVolume() {
		JInternalFrame frame = open("showSpecificVolume", ShowEntitiesBySeriesIdDialog.class);
		// The padded ID still finds the 8 entities of SERIES_2, so the search ignores surrounding
		// spaces.
		find(frame, JTextField.class, 0).setText(" " + SampleData.SERIES_2 + " ");
		button(frame, "Search").doClick();
		String text = find(frame, JTextArea.class, 0).getText();
		assertEquals(8, text.split("\n").length);
		assertTrue(text.contains(SampleData.FMA + "Spleen\n"));
	}

	@Test
	public void plotAnatomicalLocationsShowsPngAndSavesEps() throws Exception {
		JInternalFrame frame = open("showOrganLocations", PlotOrganPositionsDialog.class);
		// Selects every volume, and then two entries of the entity list by index.
		button(find(frame, ImageAcquisionIDList.class, 0), "Select all").doClick();
		find(find(frame, AnatomicalEntityList.class, 0), JList.class, 0).setSelectedIndices(new int[] { 1, 2 });
		button(frame, "Plot").doClick();
		// Left_kidney.dat has 2 lines with both sample volumes selected.
		assertEquals(2, Files.readAllLines(new File(DATA + "Left_kidney.dat").toPath()).size());
		assertTrue(new File(DATA + "tmp.png").length() > 0);
		// Index -1 takes the last JLabel, which holds the PNG shown after plotting.
		assertEquals(640, find(frame, JLabel.class, -1).getIcon().getIconWidth());

		File eps = new File(folder.getRoot(), "organs.eps");
		// The EPS file does not exist yet; the chooser approves it, and the assertion then checks
		// for the PostScript header.
		answer(eps, null);
		button(frame, "Save as EPS").doClick();
		assertTrue(new String(Files.readAllBytes(eps.toPath())).startsWith("%!PS-Adobe"));
	}

	@Test
	public void plotOfAConceptMissingFromTheVolumeSaysSo() throws Exception {
		SRDBEndpoint srdb = new SRDBEndpoint();
		// Gallbladder is stored only in SERIES_1, so plotting it for SERIES_2 has no data to draw.
		srdb.add(new Point3D(0f, 0f, 0f, SampleData.FMA + "Gallbladder", SampleData.SERIES_1));
		try {
			JInternalFrame frame = open("showOrganLocations", PlotOrganPositionsDialog.class);
			find(find(frame, ImageAcquisionIDList.class, 0), JList.class, 0).setSelectedValue(SampleData.SERIES_2, false);
			find(find(frame, AnatomicalEntityList.class, 0), JList.class, 0).setSelectedValue("Gallbladder", false);
			// Armed before the click because the error message is modal and would block "Plot"
			// forever.
			answer((File) null);
			button(frame, "Plot").doClick();
			assertEquals("gnuplot produced no readable PNG file!", lastMessage);
		} finally {
			// Removing the point keeps the sample at 16 entities, because storeSample is not run
			// again for later tests.
			srdb.delete(SampleData.FMA + "Gallbladder", SampleData.SERIES_1);
		}
	}

	@Test
	public void horizontalSliceListsEntitiesAroundZ() {
		JInternalFrame frame = open("horizontalSlice", EntitiesOnTheSameHorizontalSliceDialog.class);
		find(frame, JSlider.class, 1).setValue(10);
		find(frame, JSlider.class, 0).setValue(30);
		TableModel table = find(frame, JTable.class, 0).getModel();
		List<Object> anatomy = new ArrayList<Object>();
		for (int row = 0; row < table.getRowCount(); row++) {
			// The last column holds the anatomical name of each row.
			anatomy.add(table.getValueAt(row, table.getColumnCount() - 1));
		}
		assertEquals(3, anatomy.size());
		assertTrue(anatomy.toString(), anatomy.containsAll(java.util.Arrays.asList("Heart", "Left_lung", "Right_lung")));
	}

	@Test
	public void distancesTableAndPlot() throws Exception {
		// Deleting first makes the later length check prove that this "Plot" wrote the file, since
		// a leftover file would also pass.
		new File(DATA + "distances.png").delete();
		JInternalFrame frame = open("calculateDistances", AnatomicalEntityDistancesDialog.class);
		button(frame, "Select all").doClick();
		button(frame, "Calculate").doClick();
		TableModel table = find(frame, JTable.class, 0).getModel();
		assertEquals(8, table.getRowCount());
		assertEquals("d1", table.getValueAt(0, 0));
		// Distances are Float cells, compared within 1e-3.
		assertEquals(140f, (Float) table.getValueAt(0, 1), 1e-3);
		assertEquals(220.907f, (Float) table.getValueAt(2, 1), 1e-3);
		button(frame, "Plot").doClick();
		assertTrue(new File(DATA + "distances.png").length() > 0);
		// The plot opens as a separate ShowImageDialog frame rather than inside the distances
		// frame, so it is looked up by class.
		assertEquals(640, find(frame(ShowImageDialog.class), JLabel.class, 0).getIcon().getIconWidth());
	}

	@Test
	public void directionsToTheThreeNearestNeighbours() {
		JInternalFrame frame = open("neighbourDistances", DirectionsToNeighboursDialog.class);
		// Moving a slider refreshes the table without a button; column 7 holds the neighbour
		// names.
		find(frame, JSlider.class, 2).setValue(30);
		TableModel table = find(frame, JTable.class, 0).getModel();
		assertEquals(3, table.getRowCount());
		assertEquals("Left_lung", table.getValueAt(0, 7));
		assertEquals("Heart", table.getValueAt(1, 7));
		assertEquals(64.03f, (Float) table.getValueAt(1, 0), 0.01);
		assertEquals("Right_lung", table.getValueAt(2, 7));
		// at the heart itself its difference vector is zero and has no direction
		find(frame, JSlider.class, 0).setValue(0);
		find(frame, JSlider.class, 1).setValue(10);
		assertEquals("NONE", find(frame, JTable.class, 0).getModel().getValueAt(0, 1));
	}

	@Test
	public void directionsWithoutASelectedVolumeSaySo() {
		JInternalFrame frame = open("neighbourDistances", DirectionsToNeighboursDialog.class);
		// With no volume selected, the next slider move shows a modal message instead of filling
		// the table.
		find(frame, JList.class, 0).clearSelection();
		// Armed before the slider move, because that move opens the modal message.
		answer((File) null);
		find(frame, JSlider.class, 2).setValue(30);
		assertEquals("You have to select at least one Image Acquisition ID from the list!", lastMessage);
	}

	@Test
	public void helpDistancesShowsTheIllustration() {
		JInternalFrame frame = open("showDistances", ShowImageDialog.class);
		assertNotNull(find(frame, JLabel.class, 0).getIcon());
	}

	@Test
	public void termFrequenciesOfAnExcelFile() throws Exception {
		File xls = folder.newFile("records.xls");
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		// Row 3 has text only in column 2, so columns 2 and 3 hold 2 + 2 + 1 = 5 entries in all.
		String[][] cells = { { "Niere links", "unterhalb der Leber" }, { "Lunge rechts", "links neben dem Herz" }, { "o.B.", null } };
		for (int r = 0; r < cells.length; r++) {
			HSSFRow row = sheet.createRow(r);
			// Every row also carries "links" in column 0, yet the count at "links & 2" shows that
			// this column is not read.
			row.createCell(0).setCellValue("ignored links");
			for (int c = 0; c < 2; c++) {
				if (cells[r][c] != null) {
					row.createCell(2 + c).setCellValue(cells[r][c]);
				}
			}
		}
		FileOutputStream out = new FileOutputStream(xls);
		workbook.write(out);
		// Closed before the dialog reads the file, so the workbook is fully written.
		out.close();

		JInternalFrame frame = open("termFrequencies", TermFrequenciesDialog.class);
		answer(xls);
		button(frame, "Select patient records file").doClick();
		TableModel table = find(frame, JTable.class, 0).getModel();
		assertEquals(5, table.getValueAt(0, 1));
		String latex = export(frame, "Save as Latex table");
		assertTrue(latex, latex.contains("total number of entries & 5 & \\\\"));
		// "links" occurs in two of the 5 entries: 2 / 5 × 100 = 40; "unterhalb" occurs in one: 1 /
		// 5 × 100 = 20.
		assertTrue(latex, latex.contains("links & 2 & 40\\\\"));
		assertTrue(latex, latex.contains("unterhalb & 1 & 20\\\\"));
		// Splitting on \hline gives 6 pieces, so the table holds 5 \hline rules.
		assertEquals(6, latex.split("\\\\hline").length);
	}

	@Test
	public void documentationWithoutBrowserSaysSo() throws Exception {
		// Skipped where a browser can be opened, because then no message would appear to be
		// answered.
		Assume.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		answer((File) null);
		// Called directly rather than through open(), since this command shows a message and opens
		// no frame.
		new MainMenuActionListener().actionPerformed(new ActionEvent(desktop, ActionEvent.ACTION_PERFORMED, "documentation"));
		assertTrue(lastMessage, lastMessage.startsWith("The system's browser could not be accessed."));
	}

	/** Starts the menu command and returns its frame on the desktop. */
	private static JInternalFrame open(String command, Class<?> frameClass) {
		// The desktop serves as the event source, and the command string selects the job as the
		// menu item's action command would.
		new MainMenuActionListener().actionPerformed(new ActionEvent(desktop, ActionEvent.ACTION_PERFORMED, command));
		return frame(frameClass);
	}

	private static JInternalFrame frame(Class<?> frameClass) {
		for (JInternalFrame frame : desktop.getAllFrames()) {
			if (frameClass.isInstance(frame)) {
				return frame;
			}
		}
		// Fails the test with the class name when the command left no matching frame.
		throw new AssertionError("no " + frameClass.getSimpleName() + " on the desktop");
	}

	/** Clicks the export button, saves into a new file and returns its text. */
	private String export(Container frame, String buttonText) throws Exception {
		// Names the file after the button text's hash, so each label gets its own file in the test
		// folder.
		File file = new File(folder.getRoot(), buttonText.hashCode() + ".tex");
		// Armed before the click because doClick blocks until the modal chooser closes.
		answer(file);
		button(frame, buttonText).doClick();
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** @return the index-th component of the type, depth first; -1 gives the last */
	private static <T> T find(Container container, Class<T> type, int index) {
		List<T> found = all(container, type);
		// A negative index counts from the end: with 3 labels, -1 gives 3 − 1 = 2, the last one.
		return found.get(index < 0 ? found.size() + index : index);
	}

	/**
	 * Answers the next modal dialogs in turn from another thread: a file chooser gets the file (one
	 * named cancelled... is clicked and then cancelled), a null closes a message.
	 */
	private static void answer(final File... files) {
		// Daemon, so a dialog that never shows leaves no thread holding up the JVM.
		Thread thread = new Thread() {
			@Override
			public void run() {
				for (final File file : files) {
					final JDialog dialog = waitForDialog();
					// Swing components are touched only on the event thread; a modal dialog runs a
					// nested event loop, so this still runs while the test's click waits.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							List<JFileChooser> choosers = all(dialog, JFileChooser.class);
							if (file != null) {
								choosers.get(0).setSelectedFile(file);
								if (file.getName().startsWith("cancelled")) {
									choosers.get(0).cancelSelection();
								} else {
									choosers.get(0).approveSelection();
								}
							} else {
								// String.valueOf also copes with a message that is not a String.
								lastMessage = String.valueOf(find(dialog, JOptionPane.class, 0).getMessage());
								dialog.dispose();
							}
						}
					});
					// Waits until the dialog is gone, so the next answer cannot seize the same
					// dialog again.
					while (dialog.isShowing()) {
						pause();
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private static JDialog waitForDialog() {
		// Polls 300 times at 50 ms, about 15 seconds, before giving up in the helper thread.
		for (int i = 0; i < 300; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					return (JDialog) window;
				}
			}
			pause();
		}
		throw new IllegalStateException("no dialog");
	}

	private static void pause() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it; the wait loops around it keep
			// polling.
			Thread.currentThread().interrupt();
		}
	}
}
