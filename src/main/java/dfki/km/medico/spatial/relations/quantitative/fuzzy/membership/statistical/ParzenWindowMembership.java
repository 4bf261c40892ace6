/*
 * Estimates a density at a point from a stored sample. Each stored value adds a kernel weight
 * based on its distance to the point, and the sum is divided by the sample size. The kernel is
 * chosen by the integer type code on every evaluation. An unrecognised code logs an error for each
 * value and adds 0.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.statistical;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.AbstractMembershipFunction;

import org.apache.log4j.Logger;

/**
 * Kernel density estimation with a Parzen window.
 */

public class ParzenWindowMembership extends AbstractMembershipFunction<Double> {

	private static final Logger logger = Logger
			.getLogger(ParzenWindowMembership.class);

	private final Double[] values;

	private final double n;
	private final double h;
	/**
	 * Sets the spread of the Gaussian kernel, which shrinks with sample size: h 1 with 4 values
	 * gives 0.5.
	 */
	private final double hgauss;

	private final int type;

	public static int HYBERCUBE = 0;
	public static int GAUSSIAN = 1;
	public static int EPANECHNIKOV = 2;

	/**
	 * Constructor for the Parzen window. window dimension h defaults to 1,
	 * the hypercube window function is used.
	 * 
	 * @param values
	 * The available histogram data base.
	 */
	public ParzenWindowMembership(Double[] values) {
		this(values, 1.0);
	}

	public ParzenWindowMembership(Double[] values, double h) {
		this(values, h, HYBERCUBE);
	}

	public ParzenWindowMembership(Double[] values, double h, int type) {
		this.values = values;
		this.type = type;
		this.n = values.length;
		this.h = h;
		this.hgauss = h / Math.sqrt(n);
	}

	private double computeK(double center) {
		double inWindow = 0;
		for (Double value : values) {
			inWindow += inWindow(center, value);
		}
		return inWindow;
	}

	public double computeMembershipDegree(Double element) {
		// For values {1, 2, 3, 4}, the hypercube kernel with h 1 and element 2.2 gives 0.25,
		// because only the value 2 lies closer than 0.5, so the result is 1/4. An empty array
		// gives 0, as a value never seen.
		return n == 0 ? 0 : (1.0 / n) * computeK(element);
	}

	private double inWindow(double center, double value) {
		double diff = Math.abs(center - value);
		if (type == HYBERCUBE) {
			return isInHyberCube(diff);
		} else if (type == GAUSSIAN) {
			return isInGaussianRange(diff);
		} else if (type == EPANECHNIKOV) {
			return isInEpanechnikovRange(diff);
		}
		logger.error("Unrecognized window type: " + type);
		return 0;
	}

	private double isInEpanechnikovRange(double diff) {
		// Depends only on the raw distance. A diff of 0.5 gives 0.75 · 0.75 = 0.5625.
		double value = 0.75 * (1 - (diff * diff));

		// Distances beyond 1 contribute nothing.
		return diff <= 1 ? value : 0;
	}

	private double isInGaussianRange(double diff) {
		// Has a normal-density shape with standard deviation hgauss. At diff 0 it gives 1/sqrt(2π)
		// ≈ 0.399 whatever hgauss is.
		return (1 / Math.sqrt(2 * Math.PI))
				* Math.pow(Math.E, -(diff * diff)
						/ ((2 * (hgauss * hgauss))));

	}

	private double isInHyberCube(double diff) {
		// Counts a value only when diff/h is strictly below 0.5. With h 1, a diff of 0.4 gives 1
		// and a diff of exactly 0.5 gives 0.
		return (Double.compare(diff / h, 0.5)) == -1 ? 1 : 0;
	}
}
