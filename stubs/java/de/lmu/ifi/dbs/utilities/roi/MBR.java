/*
 * Stand-in for the MBR class of the LMU database library (not served by any Maven registry): an
 * axis-parallel minimum bounding rectangle in any number of dimensions, given by its lower and
 * upper corner.
 */
package de.lmu.ifi.dbs.utilities.roi;

import java.io.Serializable;
import java.util.Arrays;

public class MBR implements Serializable {

	private static final long serialVersionUID = 1L;

	private final double[] min;
	private final double[] max;

	/**
	 * @param min the lower corner, one value per dimension
	 * @param max the upper corner, same length as min
	 */
	public MBR(double[] min, double[] max) {
		if (min.length != max.length) {
			throw new IllegalArgumentException("min has " + min.length + " dimensions, max has " + max.length);
		}
		this.min = min.clone();
		this.max = max.clone();
	}

	public int getDimensionality() {
		return min.length;
	}

	/**
	 * Closed intervals: rectangles that only touch count as intersecting, so a zero-size MBR on
	 * the border of another one intersects it.
	 */
	public boolean intersects(MBR other) {
		if (other.min.length != min.length) {
			throw new IllegalArgumentException("Dimensionality differs: " + min.length + " vs " + other.min.length);
		}
		for (int d = 0; d < min.length; d++) {
			if (min[d] > other.max[d] || other.min[d] > max[d]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return "MBR" + Arrays.toString(min) + "-" + Arrays.toString(max);
	}
}
