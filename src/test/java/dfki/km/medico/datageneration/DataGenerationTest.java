/*
 * Runs the data-generation jobs on tiny DICOM series written into a temporary folder: detectors
 * that find folders of slices or volumes, Slices2Volume writing into a mirrored output tree, organ
 * segmentation over volume folders, Main driven by the detection files, the MD5 checksum
 * comparator and the organ detection panel. Jobs get their folders from a FolderDetector whose
 * list is filled by hand, and their executables and output folders from the project's
 * config.properties.
 */
package dfki.km.medico.datageneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dfki.km.medico.datageneration.execution.OrganSegmentation;
import dfki.km.medico.datageneration.execution.RandomSampleOrganSegmentation;
import dfki.km.medico.datageneration.execution.Slices2Volume;
import dfki.km.medico.datageneration.filesystem.DicomFolderDetector;
import dfki.km.medico.datageneration.filesystem.FolderDetector;
import dfki.km.medico.datageneration.filesystem.VolumeFolderDetector;
import dfki.km.medico.datageneration.filesystem.gui.OrganDetectionPanel;
import dfki.km.medico.datageneration.main.MD5SumComparator;
import dfki.km.medico.datageneration.main.Main;
import dfki.km.medico.srdb.testutil.DicomWriter;
import dfki.km.medico.srdb.testutil.TestSupport;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The data-generation jobs with the stand-ins of stubs/bin, on small DICOM series made here.
 */
public class DataGenerationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads config.properties relative to the working directory, so these tests must run from the
	 * project root; each call gives a fresh copy that a test may change.
	 */
	private static Properties config() throws IOException {
		Properties prop = new Properties();
		prop.load(new FileInputStream("src/main/resources/config/config.properties"));
		return prop;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private File series(File dir, int slices) throws IOException {
		DicomWriter.writeSeries(dir, DicomWriter.sampleSeries(), slices);
		return dir;
	}

	/**
	 * Builds a detector with two null arguments and fills its list directly, so a job gets exactly
	 * these folders without scanning the disk.
	 */
	private static FolderDetector listOf(File... folders) {
		FolderDetector det = new FolderDetector(null, null);
		det.getList().addAll(Arrays.asList(folders));
		return det;
	}

	@Test
	public void detectorsFindTheFoldersHoldingSlicesOrVolumes() throws Exception {
		// Two series at different depths plus a folder with no slices; only the two series are
		// expected, compared as sets so the order of detection does not matter.
		File root = tmp.newFolder("dicom");
		File a = series(new File(root, "p1/st1/s1"), 2);
		File b = series(new File(root, "p2/s4"), 2);
		new File(root, "p2/notes").mkdirs();
		FolderDetector dicom = new DicomFolderDetector(root);
		dicom.detectSubFolders();
		assertEquals(new HashSet<File>(Arrays.asList(a, b)), new HashSet<File>(dicom.getList()));

		File volumes = tmp.newFolder("volumes");
		File v = new File(volumes, "p1/s1");
		v.mkdirs();
		// A single file with the upper-case .IMG extension is enough for its folder to count as a
		// volume folder.
		new File(v, "S1.IMG").createNewFile();
		FolderDetector img = new VolumeFolderDetector(volumes);
		img.detectSubFolders();
		assertEquals(Arrays.asList(v), img.getList());
	}

	@Test
	public void slices2VolumeConvertsEachFolderBelowItsMirroredPath() throws Exception {
		File a = series(new File(tmp.getRoot(), "data/dicom/p1/s1"), 3);
		// The blank in "p 2" tests paths with spaces; the folder outside data/dicom shows that a
		// folder not below the mirrored root lands directly under the output folder by its own
		// name, as out/s7.
		File b = series(new File(tmp.getRoot(), "data/dicom/p 2/s1"), 2);
		File outside = series(new File(tmp.getRoot(), "elsewhere/s7"), 2);
		Properties prop = config();
		File out = tmp.newFolder("out");
		prop.setProperty("slices2volumeOutputFolder", out.getPath());
		Slices2Volume exe = new Slices2Volume(prop, listOf(a, b, outside));
		exe.startExection();

		// Output files are named after their folder; DimSize 16 16 3 reflects the three slices
		// written, each 16 by 16.
		assertTrue(read(new File(out, "p1/s1/s1.mhd")).contains("DimSize = 16 16 3"));
		assertTrue(new File(out, "p1/s1/s1.hdr").isFile());
		assertTrue(read(new File(out, "p 2/s1/3DConversion.log")).contains("Read 2 slices"));
		assertTrue(new File(out, "s7/s7.img").isFile());
		assertTrue(exe.getExectionLenght() > 0);
	}

	@Test
	public void organSegmentationLogsEveryVolumeFolderAndRandomSampleASample() throws Exception {
		// One folder has a blank in its name and holds a volume; the other has no .img file and
		// still gets a log saying so.
		File ok = tmp.newFolder("v 1");
		new File(ok, "v1.img").createNewFile();
		File empty = tmp.newFolder("v2");
		new OrganSegmentation(config(), listOf(ok, empty)).startExection();
		String okLog = read(new File(ok, "organDet.log"));
		// The log must hold the error section first, then the standard-out section naming the
		// volume; (?s) lets .* span lines.
		assertTrue(okLog.matches("(?s)#+ Error Out #+\\s+#+ Standard Out #+\\s+Volume: .*v1\\.img.*"));
		assertTrue(read(new File(empty, "organDet.log")).contains("No volume (.img) found"));

		// The old logs are deleted so the random-sample job has to write them anew; with argument
		// 60 both folders are expected to get one.
		new File(ok, "organDet.log").delete();
		new File(empty, "organDet.log").delete();
		new RandomSampleOrganSegmentation(config(), listOf(ok, empty), 60).startExection();
		assertTrue(new File(ok, "organDet.log").isFile());
		assertTrue(new File(empty, "organDet.log").isFile());
	}

	@Test
	public void mainConvertsThenSegmentsTheDetectedFolders() throws Exception {
		// The name is unique per run because the output goes to the configured output folder,
		// which is shared, not to the temporary one.
		String name = "maintest" + System.nanoTime();
		File input = series(new File(tmp.getRoot(), "dicom/" + name + "/s1"), 2);
		File output = new File(config().getProperty("slices2volumeOutputFolder"), name);
		File dets = new File("src/main/resources/detections");
		// Main reads its folder lists from these detection files in the source tree, so any
		// existing ones are copied away here and restored in the finally block.
		List<String> kept = Arrays.asList("dcmdetection.det", "imgdetection.det");
		File backup = tmp.newFolder("backup");
		for (String det : kept)
			if (new File(dets, det).exists())
				Files.copy(new File(dets, det).toPath(), new File(backup, det).toPath());
		try {
			// The DICOM list names the new series and the volume list names the folder the
			// conversion will write, so the segmentation step finds the converted volume.
			Files.write(new File(dets, "dcmdetection.det").toPath(), (input.getAbsolutePath() + "\n").getBytes());
			Files.write(new File(dets, "imgdetection.det").toPath(),
					(new File(output, "s1").getAbsolutePath() + "\n").getBytes());
			Main.main(new String[0]);
			assertTrue(read(new File(output, "s1/3DConversion.log")).contains("Read 2 slices"));
			assertTrue(read(new File(output, "s1/organDet.log")).contains("s1.img"));
		} finally {
			for (String det : kept) {
				new File(dets, det).delete();
				if (new File(backup, det).exists())
					Files.copy(new File(backup, det).toPath(), new File(dets, det).toPath());
			}
			// Deletes the converted files before the folders, since a folder can only be deleted
			// when it is empty.
			for (File f : new File(output, "s1").listFiles())
				f.delete();
			new File(output, "s1").delete();
			output.delete();
		}
	}

	@Test
	public void md5SumComparatorFindsEqualAndDifferentHashes() throws Exception {
		File siemens = tmp.newFolder("siemens");
		File dfki = tmp.newFolder("dfki");
		// The two sides list the same file names with equal hashes but under different
		// directories, and the dfki check file sits in a subfolder; this must pass.
		Files.write(new File(siemens, "a.check").toPath(), "111 *x/s1.dcm\n222 *x/s2.dcm\n".getBytes());
		new File(dfki, "sub").mkdir();
		Files.write(new File(dfki, "sub/a.check").toPath(), "111 *y/s1.dcm\n222 *y/s2.dcm\n".getBytes());
		assertTrue(new MD5SumComparator(siemens, dfki).check());
		Files.write(new File(dfki, "b.check").toPath(), "333 *y/s3.dcm\n".getBytes());
		// A file listed only on the dfki side does not make the check fail.
		assertTrue(new MD5SumComparator(siemens, dfki).check());
		// A different hash for s2.dcm does make it fail.
		Files.write(new File(dfki, "sub/a.check").toPath(), "111 *y/s1.dcm\n999 *y/s2.dcm\n".getBytes());
		assertFalse(new MD5SumComparator(siemens, dfki).check());
	}

	@Test
	public void organDetectionPanelShowsAllFieldsAndExecuteSegmentsASample() throws Exception {
		// One slice and an empty v1.img in the same folder, below the root given to the panel.
		File folder = series(new File(tmp.getRoot(), "v1"), 1);
		new File(folder, "v1.img").createNewFile();
		OrganDetectionPanel panel = new OrganDetectionPanel("Organ detection", config().getProperty("organsegmentationExe"), "",
				tmp.getRoot().getPath(), true, 1);
		panel.setSize(400, 200);
		panel.doLayout();
		// Lays out every nested container so that the width check below sees real sizes; each
		// component must end up wider than 0.
		for (Container c : TestSupport.all(panel, Container.class))
			c.doLayout();
		for (JComponent c : TestSupport.all(panel, JComponent.class))
			assertTrue(c.toString(), c.getWidth() > 0);
		// Clicking Execute must write an organ log naming v1.img in the only folder below the
		// root.
		TestSupport.button(panel, "Execute").doClick();
		assertTrue(read(new File(folder, "organDet.log")).contains("v1.img"));
	}
}
