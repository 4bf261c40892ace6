/*
 * Stand-in for the DataVolume interface of the dm.data volume library (not served by any Maven
 * registry): a 3-D image volume read slice by slice, with the mapping between voxel indices and
 * real-world coordinates.
 */
package dm.data.volume;

import dm.data.DataObject;

import java.awt.Image;
import java.io.IOException;
import java.util.NoSuchElementException;

public interface DataVolume extends DataObject {

	/**
	 * The voxel values of slice i, row by row.
	 *
	 * @throws NoSuchElementException if there is no slice i
	 */
	short[] getPixels(int i) throws NoSuchElementException, IOException;

	/**
	 * Slice i as an image.
	 *
	 * @throws NoSuchElementException if there is no slice i
	 */
	Image getSlice(int i) throws NoSuchElementException;

	/** Real-world coordinates (x, y, z) of the voxel with the given indices. */
	double[] getRealWorldCoordinates(int[] voxelCoordinates);

	/** Indices of the voxel that holds the given real-world point. */
	int[] getVoxelCoordinates(double[] point);
}
