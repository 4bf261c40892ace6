/*
 * Computes a trapezoidal membership degree: 1 on a plateau around center, a linear ramp down to 0
 * over lengthDeltaLeft on the left and lengthDeltaRight on the right, and 0 everywhere else. The
 * subclasses only fix some constructor arguments. The fields are protected and are read on every
 * call, so changing them changes every later result.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.standard;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.AbstractMembershipFunction;

/**
 * A simple trapezoidal membership function.
 * <p/>
 * <code>
 *  (0,1)___R__(0,1)
 *  ______________  A
 * /|            |\ |
 * |              | |
 * /              \ 
 *  |--------------|
 *  -L-
 * 
 * </code>
 * 
 */

public class TrapezoidMembership extends AbstractMembershipFunction<Double> {
	protected double center;
	protected double lengthLeft;
	protected double lengthRight;
	protected double lengthDeltaLeft;
	protected double lengthDeltaRight;

	/**
	 * 
	 * @param center : The peak will stretch from center - lengthLeft to center
	 *            + lengthRight.
	 * @param lengthLeft : see {@link TrapezoidMembership#center}.
	 * @param lengthRight : see {@link TrapezoidMembership#center}.
	 * @param lengthDeltaLeft : The (0,1) point on the left will therefore be at
	 *            position center - (lengthLeft+lengthDeltaLeft). The line
	 *            between (0, center - (lengthLeft+lengthDeltaLeft)) and (1,
	 *            center - lengthLeft) has an inclination of 1/lengthDeltaLeft.
	 * @param lengthDeltaRight : see
	 *            {@link TrapezoidMembership#lengthDeltaLeft}.
	 */
	public TrapezoidMembership(double center, double lengthLeft,
			double lengthRight, double lengthDeltaLeft, double lengthDeltaRight) {
		this.center = center;
		this.lengthLeft = lengthLeft;
		this.lengthRight = lengthRight;
		this.lengthDeltaLeft = lengthDeltaLeft;
		this.lengthDeltaRight = lengthDeltaRight;
	}

	public double computeMembershipDegree(Double element) {
		// Everything is measured from center. For example, with center 10, lengthLeft 2,
		// lengthRight 3, lengthDeltaLeft 1 and lengthDeltaRight 2: the value 14 gives diff 4 and
		// (3+2−4)/2 = 0.5, and the value 7.5 gives diff −2.5 and (−2.5+2+1)/1 = 0.5.
		double diff = element - center;
		//mu fuer innerhalb des mittleren Bereichs weder links noch rechts
		if (diff <= lengthRight && diff >= -lengthLeft) {
			return 1d;
		}
		//mu fuer Bereich rechts des mittleren Bereichs
		if (diff >= lengthRight && diff <= (lengthRight + lengthDeltaRight)) {
			// Because the plateau test runs first, a zero delta never reaches this division: the
			// only diff this branch would then accept is lengthRight, which has already returned
			// 1. The same holds for the left ramp at −lengthLeft.
			return (lengthRight + lengthDeltaRight - diff) / lengthDeltaRight;
		}
		//mu für Bereich links des mittleren Bereichs
		if (diff >= -(lengthLeft + lengthDeltaLeft) && diff <= -lengthLeft) {
			return (diff + lengthLeft + lengthDeltaLeft) / lengthDeltaLeft;
		}
		return 0;
	}
}
