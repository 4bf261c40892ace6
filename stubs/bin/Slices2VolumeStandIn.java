/*
 * Stand-in for the slices2volume converter (an outside program that no registry serves), started
 * by the script slices2volume beside it. Reads the .dcm slices of the input folder with ImageJ,
 * orders them by instance number, and writes them as one 16-bit volume <folder name>.img into the
 * output folder, with an Analyze 7.5 header (.hdr, for -f HDR) and a MetaImage header (.mhd, for
 * -f MHD) that also carries the series' DICOM keys. -s and -p are accepted and ignored. Progress
 * goes to stdout; a failure goes to stderr with exit code 1.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.measure.Calibration;
import ij.process.ImageProcessor;
import ij.util.DicomTools;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Slices2VolumeStandIn {

	/** MetaImage header key and DICOM tag of each key written into the .mhd. */
	private static final String[][] KEYS = { { "SeriesInstanceUID", "0020,000E" },
			{ "StudyInstanceUID", "0020,000D" }, { "StudyID", "0020,0010" }, { "StudyDate", "0008,0020" },
			{ "StudyDescription", "0008,1030" }, { "AccessionNumber", "0008,0050" }, { "Modality", "0008,0060" },
			{ "ProtocolName", "0018,1030" }, { "BodyPartExamined", "0018,0015" }, { "PatientID", "0010,0020" },
			{ "PatientSex", "0010,0040" }, { "PatientAge", "0010,1010" } };

	public static void main(String[] args) throws Exception {
		Set<String> formats = new HashSet<String>();
		String out = null;
		String in = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-f") && i + 1 < args.length)
				formats.add(args[++i].toUpperCase());
			else if (args[i].equals("-o") && i + 1 < args.length)
				out = args[++i];
			else if (args[i].equals("-s"))
				i++;
			else if (!args[i].equals("-p"))
				in = args[i];
		}
		if (in == null || out == null)
			fail("usage: slices2volume [-f MHD] [-f HDR] [-s n] [-p] -o outputFolder inputFolder");
		File[] files = new File(in).listFiles((d, n) -> n.toLowerCase().endsWith(".dcm"));
		if (files == null || files.length == 0)
			fail("No DICOM slices (.dcm) in " + in);

		List<ImagePlus> slices = new ArrayList<ImagePlus>();
		for (File f : files) {
			ImagePlus imp = IJ.openImage(f.getPath());
			if (imp == null || imp.getBitDepth() != 16)
				fail("Cannot read a 16-bit DICOM slice from " + f);
			slices.add(imp);
		}
		slices.sort(Comparator.comparingDouble(s -> number(tag(s, "0020,0013"), 0)));
		ImagePlus first = slices.get(0);
		int w = first.getWidth(), h = first.getHeight(), d = slices.size();
		for (ImagePlus s : slices)
			if (s.getWidth() != w || s.getHeight() != h)
				fail("Slices of different sizes in " + in);
		System.out.println("Read " + d + " slices of " + w + "x" + h + " from " + in);

		Calibration cal = first.getCalibration();
		int shift = cal.isSigned16Bit() ? 32768 : 0;
		double[] origin = position(first);
		double dz = d > 1 ? Math.abs(position(slices.get(1))[2] - origin[2]) : 0;
		if (dz == 0)
			dz = number(tag(first, "0018,0050"), 1);

		File outDir = new File(out);
		outDir.mkdirs();
		String name = new File(in).getAbsoluteFile().getName();
		ByteBuffer data = ByteBuffer.allocate(w * h * d * 2).order(ByteOrder.LITTLE_ENDIAN);
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (ImagePlus s : slices) {
			ImageProcessor ip = s.getProcessor();
			for (int i = 0; i < w * h; i++) {
				int v = ip.get(i) - shift;
				min = Math.min(min, v);
				max = Math.max(max, v);
				data.putShort((short) v);
			}
		}
		File img = new File(outDir, name + ".img");
		Files.write(img.toPath(), data.array());
		System.out.println("Wrote " + img);

		if (formats.contains("HDR")) {
			ByteBuffer hdr = ByteBuffer.allocate(348).order(ByteOrder.LITTLE_ENDIAN);
			hdr.putInt(0, 348).putInt(32, 16384).put(38, (byte) 'r');
			short[] dim = { 4, (short) w, (short) h, (short) d, 1, 0, 0, 0 };
			for (int i = 0; i < dim.length; i++)
				hdr.putShort(40 + 2 * i, dim[i]);
			hdr.putShort(70, (short) 4).putShort(72, (short) 16);
			hdr.putFloat(80, (float) cal.pixelWidth).putFloat(84, (float) cal.pixelHeight).putFloat(88, (float) dz);
			hdr.putInt(140, max).putInt(144, min);
			File f = new File(outDir, name + ".hdr");
			try (DataOutputStream o = new DataOutputStream(new FileOutputStream(f))) {
				o.write(hdr.array());
			}
			System.out.println("Wrote " + f);
		}
		if (formats.contains("MHD")) {
			File f = new File(outDir, name + ".mhd");
			try (PrintWriter o = new PrintWriter(f, "US-ASCII")) {
				o.println("ObjectType = Image");
				o.println("NDims = 3");
				o.println("BinaryData = True");
				o.println("BinaryDataByteOrderMSB = False");
				o.println("CompressedData = False");
				o.println("TransformMatrix = 1 0 0 0 1 0 0 0 1");
				o.println("Offset = " + origin[0] + " " + origin[1] + " " + origin[2]);
				o.println("CenterOfRotation = 0 0 0");
				o.println("AnatomicalOrientation = RAI");
				o.println("ElementSpacing = " + cal.pixelWidth + " " + cal.pixelHeight + " " + dz);
				o.println("DimSize = " + w + " " + h + " " + d);
				o.println("IntensityRange = " + min + " " + max);
				for (String[] k : KEYS)
					if (!tag(first, k[1]).isEmpty())
						o.println(k[0] + " = " + tag(first, k[1]));
				o.println("ElementType = MET_SHORT");
				o.println("ElementDataFile = " + img.getName());
			}
			System.out.println("Wrote " + f);
		}
	}

	private static String tag(ImagePlus imp, String id) {
		String v = DicomTools.getTag(imp, id);
		return v == null ? "" : v.trim();
	}

	private static double number(String s, double dflt) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** Image position (patient) of the slice; zeros where it is missing. */
	private static double[] position(ImagePlus imp) {
		String[] p = tag(imp, "0020,0032").split("\\\\");
		double[] xyz = new double[3];
		for (int i = 0; i < 3 && i < p.length; i++)
			xyz[i] = number(p[i], 0);
		return xyz;
	}

	private static void fail(String message) {
		System.err.println(message);
		System.exit(1);
	}
}
