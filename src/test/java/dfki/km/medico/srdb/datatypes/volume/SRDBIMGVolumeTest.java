/*
 * Writes a 64 × 64 × 4 unsigned-short volume in which voxel i holds i, together with an MHD
 * header, and reads it back through SRDBIMGVolume voxel by voxel, line by line and slice by slice,
 * in orders that jump forward past the stream buffer and back again.
 */
package dfki.km.medico.srdb.datatypes.volume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SRDBIMGVolumeTest {

	/** 64 x 64 x 4 voxels: a slice is 8192 bytes, as large as the buffer of the stream. */
	private static final int W = 64, H = 64, D = 4, SLICE = W * H;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * @return a MET_USHORT volume whose voxel number i holds the value i
	 */
	private SRDBIMGVolume volume() throws Exception {
		// Two little-endian bytes per voxel; the largest value, 16383, fits in a short.
		ByteBuffer data = ByteBuffer.allocate(2 * SLICE * D).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < SLICE * D; i++) {
			data.putShort((short) i);
		}
		Files.write(new File(tmp.getRoot(), "v.raw").toPath(), data.array());
		File mhd = new File(tmp.getRoot(), "v.mhd");
		Files.write(mhd.toPath(), Arrays.asList("NDims = 3", "TransformMatrix = 1 0 0 0 1 0 0 0 1", "Offset = 0 0 0", "ElementSpacing = 1 1 1",
				"DimSize = " + W + " " + H + " " + D, "SeriesInstanceUID = 1.2.3", "StudyInstanceUID = 1.2", "StudyID = 1", "PatientID = p", "ElementType = MET_USHORT",
				"ElementDataFile = v.raw"));
		// The header names the raw file relative to itself, so both files sit in the same
		// temporary folder.
		return new SRDBIMGVolume(SRDBVolume.createMHDFileInstance(mhd.getAbsolutePath()));
	}

	/**
	 * Because voxel i holds i, the values expected for a run of voxels are from to from + length −
	 * 1.
	 */
	private static short[] range(int from, int length) {
		short[] result = new short[length];
		for (int i = 0; i < length; i++) {
			result[i] = (short) (from + i);
		}
		return result;
	}

	@Test
	public void voxelsReadForwardAndBackHoldTheFileData() throws Exception {
		SRDBIMGVolume volume = volume();
		// the later reads skip past the buffered bytes and so take the second stream
		for (int vnr : new int[] { 1, SLICE + 5, SLICE + 104, 3 * SLICE - 7, 3 * SLICE + 2, 2 }) {
			// Voxel number vnr sits at x = vnr % 64, y = (vnr % 4096) / 64, z = vnr / 4096; for
			// example 4101 is (5, 0, 1). The final 2 reads backwards after the far reads.
			assertEquals(vnr, volume.getVoxel(new int[] { vnr % W, vnr % SLICE / W, vnr / SLICE }));
		}
	}

	@Test
	public void voxelLinesReadForwardHoldTheFileData() throws Exception {
		SRDBIMGVolume volume = volume();
		assertArrayEquals(range(0, W), volume.getVoxelLine(0, 0));
		assertArrayEquals(range(W, W), volume.getVoxelLine(1, 0));
		// A single voxel read between lines: (3, 2, 0) is 2·64 + 3 = 131.
		assertEquals(W + W + 3, volume.getVoxel(new int[] { 3, 2, 0 }));
		// past the buffered bytes: the second stream reads the line
		assertArrayEquals(range(SLICE + 5 * W, W), volume.getVoxelLine(5, 1));
		// Reads back to (4, 0, 1) = 4100 after the line of slice 1 that starts at 4416.
		assertEquals(SLICE + 4, volume.getVoxel(new int[] { 4, 0, 1 }));
		assertArrayEquals(range(2 * SLICE + 10 * W, W), volume.getVoxelLine(10, 2));
		assertArrayEquals(range(3 * SLICE + 2 * W, W), volume.getVoxelLine(2, 3));
	}

	@Test
	public void aSliceLoadedAfterAVoxelHoldsTheFileData() throws Exception {
		SRDBIMGVolume volume = volume();
		assertEquals(0, volume.getVoxel(new int[] { 0, 0, 0 }));
		// After a voxel of slice 0 has been read, slice 1 must still hold the values 4096 to 8191.
		assertArrayEquals(range(SLICE, SLICE), volume.getPixels(1));
	}
}
