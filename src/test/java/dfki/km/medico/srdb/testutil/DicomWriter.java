/*
 * write builds the file meta group and the data set in separate in-memory buffers, because the
 * meta group's length has to be written before it. It then streams the preamble, the magic, the
 * group length, the meta group and the data set to the file. Tags pass through TreeMaps, so data
 * set elements come out sorted by key string, and the pixel group follows in a fixed order.
 * writeSeries derives per-slice tags and pixels from a tag map, such as the one sampleSeries
 * returns, and calls write once per slice.
 */
package dfki.km.medico.srdb.testutil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes a minimal DICOM Part-10 file (explicit VR little endian, one 16-bit slice), enough for
 * ImageJ's DICOM reader and for crawler tests.
 *
 * Usage: DicomWriter.write(file, tags, rows, cols, pixels) where tags maps "gggg,eeee" to a
 * string value (the VR is taken from a small built-in table). writeSeries writes a
 * series of slices into a folder.
 */
public class DicomWriter {

	/** VR of every tag this writer knows. */
	private static final Map<String, String> VR = new TreeMap<String, String>();
	static {
		// Lookup uses the upper-cased key, so these keys must stay upper-case hex. Any tag not
		// listed here makes write throw, even one from group 0028 that would be skipped.
		VR.put("0008,0016", "UI"); VR.put("0008,0018", "UI"); VR.put("0008,0020", "DA");
		VR.put("0008,0050", "SH"); VR.put("0008,0060", "CS"); VR.put("0008,1030", "LO");
		VR.put("0010,0010", "PN"); VR.put("0010,0020", "LO"); VR.put("0010,0030", "DA");
		VR.put("0010,0040", "CS"); VR.put("0010,1010", "AS"); VR.put("0018,0015", "CS");
		VR.put("0018,0050", "DS"); VR.put("0018,1030", "LO"); VR.put("0020,000D", "UI");
		VR.put("0020,000E", "UI"); VR.put("0020,0010", "SH"); VR.put("0020,0011", "IS");
		VR.put("0020,0012", "IS"); VR.put("0020,0013", "IS"); VR.put("0020,0032", "DS");
		VR.put("0020,0037", "DS"); VR.put("0028,0004", "CS"); VR.put("0028,0030", "DS");
	}

	public static final String CT_IMAGE_STORAGE = "1.2.840.10008.5.1.4.1.1.2";
	public static final String EXPLICIT_LE = "1.2.840.10008.1.2.1";

	public static void write(File file, Map<String, String> tags, int rows, int cols, short[] pixels)
			throws IOException {
		// Without a 0008,0018 tag, a SOP instance UID is built from System.nanoTime, so repeated
		// calls normally get different UIDs.
		String sopInstance = tags.containsKey("0008,0018") ? tags.get("0008,0018") : "1.2.3.4.5." + System.nanoTime();
		String sopClass = tags.containsKey("0008,0016") ? tags.get("0008,0016") : CT_IMAGE_STORAGE;

		ByteArrayOutputStream meta = new ByteArrayOutputStream();
		// File meta information version, the two bytes 00 01.
		element(meta, 0x0002, 0x0001, "OB", new byte[] { 0, 1 });
		element(meta, 0x0002, 0x0002, "UI", uid(sopClass));
		element(meta, 0x0002, 0x0003, "UI", uid(sopInstance));
		element(meta, 0x0002, 0x0010, "UI", uid(EXPLICIT_LE));

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// The tags are copied so the caller's map stays unchanged, and the SOP class and instance
		// are forced to match the meta group's values.
		Map<String, String> all = new TreeMap<String, String>(tags);
		all.put("0008,0016", sopClass);
		all.put("0008,0018", sopInstance);
		if (!all.containsKey("0028,0004"))
			all.put("0028,0004", "MONOCHROME2");
		for (Map.Entry<String, String> e : all.entrySet()) {
			int group = Integer.parseInt(e.getKey().substring(0, 4), 16);
			int elem = Integer.parseInt(e.getKey().substring(5, 9), 16);
			String vr = VR.get(e.getKey().toUpperCase());
			if (vr == null)
				throw new IllegalArgumentException("unknown tag " + e.getKey());
			// Of group 0028 only 0004 and 0030 are in the VR table, and both are written again
			// below, so nothing given by the caller is lost here.
			if (group >= 0x0028)
				continue; // image pixel module, written below in order
			// UI values are padded with NUL and every other VR with a space, both to an even
			// length.
			element(data, group, elem, vr, "UI".equals(vr) ? uid(e.getValue()) : text(e.getValue()));
		}
		// Samples per pixel is 1, since this is a single grey channel.
		element(data, 0x0028, 0x0002, "US", us(1));
		element(data, 0x0028, 0x0004, "CS", text(all.get("0028,0004")));
		element(data, 0x0028, 0x0010, "US", us(rows));
		element(data, 0x0028, 0x0011, "US", us(cols));
		if (all.containsKey("0028,0030"))
			element(data, 0x0028, 0x0030, "DS", text(all.get("0028,0030")));
		// Bits allocated 16, bits stored 16, high bit 15, pixel representation 1 (signed two's
		// complement).
		element(data, 0x0028, 0x0100, "US", us(16));
		element(data, 0x0028, 0x0101, "US", us(16));
		element(data, 0x0028, 0x0102, "US", us(15));
		element(data, 0x0028, 0x0103, "US", us(1));
		// Each short is written low byte first; for example, 300 (0x012C) becomes 0x2C, 0x01.
		// pixels must hold at least rows*cols values, or this loop throws
		// ArrayIndexOutOfBoundsException.
		byte[] px = new byte[rows * cols * 2];
		for (int i = 0; i < rows * cols; i++) {
			px[2 * i] = (byte) (pixels[i] & 0xff);
			px[2 * i + 1] = (byte) ((pixels[i] >> 8) & 0xff);
		}
		// Pixel data uses VR OW, so element writes a 4-byte length, which fits rows*cols*2 bytes
		// beyond the 2-byte limit.
		element(data, 0x7FE0, 0x0010, "OW", px);

		FileOutputStream out = new FileOutputStream(file);
		try {
			// A 128-byte zero preamble and the ASCII prefix DICM come first, as Part 10 requires.
			out.write(new byte[128]);
			out.write("DICM".getBytes(StandardCharsets.US_ASCII));
			// The group length 0002,0000 counts the bytes of the meta elements that follow it,
			// which is why meta was buffered first.
			ByteArrayOutputStream groupLength = new ByteArrayOutputStream();
			element(groupLength, 0x0002, 0x0000, "UL", ul(meta.size()));
			groupLength.writeTo(out);
			meta.writeTo(out);
			data.writeTo(out);
		} finally {
			out.close();
		}
	}

	/**
	 * Tag group and element are written as little-endian 16-bit values, then the two VR
	 * characters. OB, OW, SQ, UN and UT take two reserved zero bytes and a 4-byte length. Every
	 * other VR takes a 2-byte length, so its value must stay under 65536 bytes.
	 */
	private static void element(ByteArrayOutputStream out, int group, int elem, String vr, byte[] value) {
		short16(out, group);
		short16(out, elem);
		out.write(vr.charAt(0));
		out.write(vr.charAt(1));
		if (vr.equals("OB") || vr.equals("OW") || vr.equals("SQ") || vr.equals("UN") || vr.equals("UT")) {
			short16(out, 0);
			out.write(ul(value.length), 0, 4);
		} else {
			short16(out, value.length);
		}
		out.write(value, 0, value.length);
	}

	/**
	 * Only the low 16 bits of v are written, so larger values wrap silently.
	 */
	private static void short16(ByteArrayOutputStream out, int v) {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
	}

	private static byte[] us(int v) {
		return new byte[] { (byte) (v & 0xff), (byte) ((v >> 8) & 0xff) };
	}

	/**
	 * Little-endian 32-bit value; for example, 512 gives 00 02 00 00.
	 */
	private static byte[] ul(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	/** UIDs are padded with a NUL byte to even length. */
	private static byte[] uid(String s) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		if (b.length % 2 == 0)
			return b;
		// The extra trailing element of a new byte array is 0 by Java default, and that is the NUL
		// pad.
		byte[] p = new byte[b.length + 1];
		System.arraycopy(b, 0, p, 0, b.length);
		return p;
	}

	/** Text values are padded with a space to even length. */
	private static byte[] text(String s) {
		// US_ASCII encodes each character as one byte ('?' for non-ASCII), so the string length
		// equals the byte count being padded.
		return (s.length() % 2 == 0 ? s : s + " ").getBytes(StandardCharsets.US_ASCII);
	}

	/** Tags of one made-up CT series; slice-specific tags are filled by writeSeries. */
	public static Map<String, String> sampleSeries() {
		// 0008,0018, 0020,0013 and 0020,0032 are left out because writeSeries sets them per slice;
		// writeSeries builds each instance UID from 0020,000E.
		Map<String, String> t = new TreeMap<String, String>();
		t.put("0008,0020", "20090315");
		t.put("0008,0050", "ACC0042");
		t.put("0008,0060", "CT");
		t.put("0008,1030", "CT THORAX ABDOMEN");
		t.put("0010,0010", "Doe^Jane");
		t.put("0010,0020", "PAT0042");
		t.put("0010,0040", "F");
		t.put("0010,1010", "045Y");
		t.put("0018,0015", "ABDOMEN");
		t.put("0018,0050", "2.5");
		t.put("0018,1030", "Abdomen routine");
		t.put("0020,000D", "1.2.826.0.1.3680043.2.1143.2001");
		t.put("0020,000E", "1.2.826.0.1.3680043.2.1143.2002");
		t.put("0020,0010", "STUDY42");
		t.put("0020,0011", "3");
		t.put("0020,0012", "1");
		// Backslash separates the values of a multi-valued DICOM string; each Java "\\" is one
		// backslash.
		t.put("0020,0037", "1\\0\\0\\0\\1\\0");
		t.put("0028,0030", "0.8\\0.8");
		return t;
	}

	/**
	 * Writes a series of 16x16 slices with the given tags (e.g. {@link #sampleSeries()} changed by
	 * the caller) into the folder.
	 */
	public static void writeSeries(File dir, Map<String, String> seriesTags, int slices) throws IOException {
		dir.mkdirs();
		int rows = 16, cols = 16;
		for (int s = 1; s <= slices; s++) {
			Map<String, String> t = new TreeMap<String, String>(seriesTags);
			// The instance UID is the series UID plus the slice number, for example ...2002.3 for
			// slice 3. Without 0020,000E in seriesTags the UID would start with "null".
			t.put("0008,0018", seriesTags.get("0020,000E") + "." + s);
			t.put("0020,0013", String.valueOf(s));
			// Slice s sits at z = 2.5*s, matching the 2.5 slice thickness of sampleSeries; for
			// example, slice 2 gets -100\-100\5.0.
			t.put("0020,0032", "-100\\-100\\" + (s * 2.5));
			short[] px = new short[rows * cols];
			for (int i = 0; i < px.length; i++)
				px[i] = (short) (i + 100 * s);
			write(new File(dir, "slice" + s + ".dcm"), t, rows, cols, px);
		}
	}
}
