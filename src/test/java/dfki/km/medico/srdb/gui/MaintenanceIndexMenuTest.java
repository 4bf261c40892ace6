/*
 * Runs the maintenance, index and file commands by calling MainMenuActionListener.actionPerformed
 * directly, with a fresh JDesktopPane registered for each test. The run helper starts an answering
 * thread before the command, so each modal option pane or file chooser it opens gets the next
 * queued answer in order, and every option-pane message is recorded in messages. Jobs that run on
 * named background threads are awaited with join before the database or files are checked. Most
 * tests store the sample data first, so their counts start from the same 16 entities.
 */
package dfki.km.medico.srdb.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static dfki.km.medico.srdb.testutil.TestSupport.binaryStoreFiles;
import static dfki.km.medico.srdb.testutil.TestSupport.button;
import static dfki.km.medico.srdb.testutil.TestSupport.first;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipFile;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import org.hibernate.Session;

import org.junit.Before;
import org.junit.Test;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.binarystore.JavaNativeBinaryStore;
import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.gui.shared.CheckDuplicateMeshes;
import dfki.km.medico.srdb.spatialIndex.SpatialIndex;
import dfki.km.medico.srdb.testutil.SampleData;
import dfki.km.medico.srdb.util.HibernateUtil;

/**
 * The Maintenance, Index and File menu jobs, each started through MainMenuActionListener as the
 * menu starts them; modal dialogs are answered by a helper thread.
 */
public class MaintenanceIndexMenuTest {

	/**
	 * JUnit creates a new instance per test, so this desktop holds only the current test's frames.
	 */
	private final JDesktopPane desktop = new JDesktopPane();
	/**
	 * Filled on the event thread by the answerer and read by the test thread.
	 */
	private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() {
		SRDBStatisticsRegistry.getInstance().setDesktop(desktop);
	}

	@Test
	public void clearAsksAndOnlyYesClears() throws Exception {
		SampleData.storeSample();
		run("clear", JOptionPane.NO_OPTION);
		// Answering NO leaves all 16 sample entities.
		assertEquals(16, new SRDBEndpoint().size());
		run("clear", JOptionPane.YES_OPTION, JOptionPane.OK_OPTION);
		// Indexes 0 and 1 hold the two confirmation questions, so the message after erasing is at
		// index 2.
		assertEquals("Spatial Database erased.", messages.get(2));
		assertEquals(0, new SRDBEndpoint().size());
		assertEquals(0, binaryStoreFiles());
	}

	@Test
	public void consistencyCheckCountsAndFixRemovesMeshesWithoutData() throws Exception {
		SampleData.storeSample();
		Mesh broken = (Mesh) new SRDBEndpoint().getAll(SampleData.FMA + "Liver", SampleData.SERIES_2).get(0);
		// Dropping the points data of the SERIES_2 liver mesh makes it the one inconsistent
		// entity.
		JavaNativeBinaryStore.getInstance().drop(broken.getId() + "-points");
		JInternalFrame frame = open("checkConsistency");
		button(frame, "Check").doClick();
		assertEquals("Number of inconsistent entities: 1", text(frame));
		button(frame, "Fix").doClick();
		assertTrue(text(frame).endsWith("Number of inconsistent entities: 0"));
		// Fix removes that mesh: 16 − 1 = 15.
		assertEquals(15, new SRDBEndpoint().size());
		assertEquals(0, new SRDBEndpoint().getAll(SampleData.FMA + "Liver", SampleData.SERIES_2).size());
	}

	@Test
	public void removeDuplicatesListsAndDeletesThem() throws Exception {
		SampleData.storeSample();
		SRDBEndpoint srdb = new SRDBEndpoint();
		// Adds a second Spleen cube and a second Heart point to SERIES_1, beside the sample's own.
		srdb.add(SampleData.cube(SampleData.FMA + "Spleen", SampleData.SERIES_1, 70, 0, -110, 25));
		srdb.add(new Point3D(0f, 10f, 30f, SampleData.FMA + "Heart", SampleData.SERIES_1));
		JInternalFrame frame = open("removeDuplicates");
		button(frame, "Find duplicates").doClick();
		// The groups of duplicates are separated by blank lines, so splitting gives one piece per
		// group.
		assertEquals(2, text(frame).split("\n\n").length);
		assertTrue(text(frame).contains("Spleen"));
		button(frame, "Delete duplicates").doClick();
		// Deleting the two added copies brings 18 entities back to 16.
		assertEquals(16, srdb.size());
		assertEquals(0, srdb.findDuplicates().size());
	}

	@Test
	public void checkDuplicateMeshesCountsOnceAndFixDeletesTheVolume() throws Exception {
		SampleData.storeSample();
		new SRDBEndpoint().add(SampleData.cube(SampleData.FMA + "Liver", SampleData.SERIES_2, 0, 0, 0, 5));
		JInternalFrame frame = open("checkDuplicateMeshes");
		button(frame, "Check").doClick();
		// Checking twice still reports 1, so the static list of volume IDs is not filled twice.
		button(frame, "Check").doClick();
		assertTrue(text(frame).startsWith("Number of inconsistent entities: 1\n"));
		assertEquals(Collections.singletonList(SampleData.SERIES_2), CheckDuplicateMeshes.volumeIdsWithDuplicateMeshes);
		button(frame, "Fix").doClick();
		// Fix deletes the whole SERIES_2 volume, while SERIES_1 keeps its 8 entities.
		assertEquals(0, new SRDBEndpoint().getAll(null, SampleData.SERIES_2).size());
		assertEquals(8, new SRDBEndpoint().getAll(null, SampleData.SERIES_1).size());
	}

	@Test
	public void exportClearImportGivesBackTheSameEntities() throws Exception {
		List<SpatialEntity> stored = SampleData.storeSample();
		File dump = File.createTempFile("srdb-dump", ".zip");
		// Deleted so that the path does not exist, because the export refuses an existing file, as
		// the next run shows.
		dump.delete();
		run("exportDB", dump);
		join("Export DB Thread");
		ZipFile zip = new ZipFile(dump);
		// The dump holds 4 + 12 × 3 = 40 zip entries.
		assertEquals(4 + 12 * 3, zip.size());
		zip.close();
		run("exportDB", dump, JOptionPane.OK_OPTION);
		// The earlier export opened no option pane, so this error is the only message recorded.
		assertEquals(Collections.singletonList("Error: This file already exists!"), messages);
		// a dump into a missing folder says so on its progress bar
		run("exportDB", new File(dump.getParent(), "missing/dump.zip"));
		join("Export DB Thread");
		// Flushes the event queue, so the job's progress-bar text is set before it is read.
		SwingUtilities.invokeAndWait(() -> { });
		List<String> bars = new ArrayList<String>();
		for (JInternalFrame frame : desktop.getAllFrames()) {
			bars.add(first(frame, JProgressBar.class).getString());
		}
		assertTrue(bars.toString(), bars.contains("Could not write file dump.zip"));

		new SRDBEndpoint().clear();
		// a file clicked in the chooser and then cancelled is not imported
		run("restoreDB", new File[] { dump }, JOptionPane.OK_OPTION);
		join("Import DB Thread");
		assertEquals(0, new SRDBEndpoint().size());
		run("restoreDB", dump);
		join("Import DB Thread");
		dump.delete();
		List<SpatialEntity> restored = new SRDBEndpoint().getAll();
		assertEquals(stored.size(), restored.size());
		for (SpatialEntity original : stored) {
			// Each original must come back exactly once under the same concept and volume, with
			// equal points and triangles.
			List<SpatialEntity> same = new SRDBEndpoint().getAll(original.getAnatomicalEntity(), original.getImageAcquisitionID());
			assertEquals(1, same.size());
			assertEquals(original.getClass(), same.get(0).getClass());
			assertArrayEquals(original.getPoints(), same.get(0).getPoints());
			if (original instanceof Mesh) {
				assertArrayEquals(((Mesh) original).getTriangleIndex(), ((Mesh) same.get(0)).getTriangleIndex());
			}
		}
	}

	@Test
	public void boundingBoxesCentroidsAndVolumesAreStored() throws Exception {
		SampleData.storeSample();
		run("calculateBoundingBoxes");
		// Reads the stored columns straight through a Hibernate session, which is closed before
		// the assertions.
		Session session = HibernateUtil.getSessionFactory().openSession();
		List<?> rows = session.createQuery("select boundingBoxLower, boundingBoxUpper, centroid, volume from Mesh where anatomicalEntity = :c")
				.setParameter("c", SampleData.FMA + "Left_kidney").list();
		session.close();
		assertEquals(2, rows.size());
		for (Object row : rows) {
			Object[] values = (Object[]) row;
			assertEquals(-200, ((Point3d) values[0]).z, 1e-6);
			assertEquals(-180, ((Point3d) values[1]).z, 1e-6);
			// The centroid lies at the midpoint of the bounds: (−200 + −180) / 2 = −190.
			assertEquals(-190, ((Point3f) values[2]).z, 1e-3);
			// 8000 = 20 × 20 × 20, which fits the z extent of 20 being the same on all three axes.
			assertEquals(8000, (Double) values[3], 1e-3);
		}
	}

	@Test
	public void correctAnatomicalAnnotationsWritesTheFmaUris() throws Exception {
		SRDBEndpoint srdb = new SRDBEndpoint();
		srdb.clear();
		String[] labels = { "KidneyLeft", "KidneyRight", "LungLeft", "LungRight", "Bladder", "Heart", "Spleen" };
		for (int i = 0; i < labels.length; i++) {
			// Even indexes store cubes in SERIES_1 and odd indexes store points in SERIES_2, so
			// both entity types are corrected.
			srdb.add(i % 2 == 0 ? SampleData.cube(labels[i], SampleData.SERIES_1, i, 0, 0, 1)
					: new Point3D(i, 0, 0, labels[i], SampleData.SERIES_2));
		}
		run("correctAnatomicalAnnotations");
		join("Anatomical Concept Corrector");
		Set<String> concepts = new HashSet<String>();
		for (SpatialEntity s : srdb.getAll()) {
			// Shortens the FMA namespace prefix to "fma:" so the expected set stays readable;
			// "Spleen" stays without a prefix.
			concepts.add(s.getAnatomicalEntity().replace("http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#", "fma:"));
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("fma:Left_kidney", "fma:Right_kidney", "fma:Left_lung", "fma:Right_lung",
				"fma:Urinary_Bladder", "fma:Heart", "Spleen")), concepts);
		// The corrector leaves exactly one frame on the desktop.
		assertEquals(1, desktop.getAllFrames().length);
	}

	@Test
	public void indexCreateAndIndexDb() throws Exception {
		List<SpatialEntity> stored = SampleData.storeSample();
		// Deactivated so that the first indexSRDB fails with the message at index 0.
		SpatialIndex.getInstance().setActivated(false);
		run("indexSRDB", JOptionPane.OK_OPTION);
		// A null answer cancels the chooser, and the error that follows is confirmed with OK.
		run("createIndex", (File) null, JOptionPane.OK_OPTION);
		File file = File.createTempFile("srdb-index", ".xtree");
		run("createIndex", new File[] { file }, JOptionPane.OK_OPTION);
		// Approving the file creates the index, and the following indexSRDB then reports all
		// stored elements.
		run("createIndex", file, JOptionPane.OK_OPTION);
		run("indexSRDB", JOptionPane.OK_OPTION);
		assertEquals("Error: Spatial index is deactivated!", messages.get(0));
		assertEquals("Error: You have to select a file!", messages.get(1));
		assertEquals("Error: You have to select a file!", messages.get(2));
		assertEquals("Created new spatial index in " + file.getAbsolutePath(), messages.get(3));
		assertEquals("Index now contains " + stored.size() + " elements.", messages.get(4));
		file.delete();
	}

	/**
	 * Sends the command to the listener while a helper thread answers the modal dialogs it opens
	 * in turn: an option pane gets the next Integer, a file chooser the next File (null cancels,
	 * a File[] has its file clicked and then cancels).
	 * The messages of the option panes are kept in {@link #messages}.
	 */
	private void run(String command, final Object... answers) throws Exception {
		// Started before the command, because actionPerformed blocks while a modal dialog it
		// opened is showing.
		Thread answerer = new Thread() {
			@Override
			public void run() {
				for (final Object answer : answers) {
					final boolean[] done = { false };
					// Polls every 50 ms until some dialog is showing; the done flag makes each
					// answer settle exactly one dialog.
					while (!done[0]) {
						try {
							Thread.sleep(50);
							SwingUtilities.invokeAndWait(new Runnable() {
								@Override
								public void run() {
									for (Window w : Window.getWindows()) {
										if (!done[0] && w instanceof JDialog && w.isShowing()) {
											JOptionPane pane = first(w, JOptionPane.class);
											JFileChooser chooser = first(w, JFileChooser.class);
											if (pane != null) {
												messages.add(String.valueOf(pane.getMessage()));
												// Setting the value closes the option pane's dialog
												// and hands the answer back to the waiting command.
												pane.setValue(answer);
											} else if (answer == null) {
												chooser.cancelSelection();
											} else if (answer instanceof File[]) {
												chooser.setSelectedFile(((File[]) answer)[0]);
												chooser.cancelSelection();
											} else {
												chooser.setSelectedFile((File) answer);
												chooser.approveSelection();
											}
											done[0] = true;
										}
									}
								}
							});
						} catch (Exception e) {
							// A failure in this helper ends it, and the isAlive check below cannot
							// see that.
							throw new RuntimeException(e);
						}
					}
				}
			}
		};
		answerer.start();
		new MainMenuActionListener().actionPerformed(new ActionEvent(this, 0, command));
		// Waits up to 10 seconds; an answerer still alive means a queued answer found no dialog to
		// settle.
		answerer.join(10000);
		assertFalse("unanswered dialog after " + command, answerer.isAlive());
	}

	/** Opens the command's frame on the desktop and returns it. */
	private JInternalFrame open(String command) throws Exception {
		run(command);
		// The desktop is fresh for each test, so its first frame is the one this command opened.
		return desktop.getAllFrames()[0];
	}

	private static String text(Container c) {
		return first(c, JTextComponent.class).getText();
	}

	/** Waits for the job thread of that name, if it still runs. */
	private static void join(String name) throws InterruptedException {
		// Only live threads are listed, so a job that has already finished is skipped at once;
		// otherwise the wait is capped at 60 seconds.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (name.equals(t.getName())) {
				t.join(60000);
			}
		}
	}
}
