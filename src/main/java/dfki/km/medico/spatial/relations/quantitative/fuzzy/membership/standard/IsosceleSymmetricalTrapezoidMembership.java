/*
 * Builds a trapezoid with a plateau of center ± length and a slope of width delta on each side, so
 * (10, 2, 1) gives 1 on [8, 12] and 0 below 7 and above 13.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.standard;

/**
 * 
 * A degenerated TrapezoidMembership case i.e. a Trapezoid with a horizontally
 * symmetric top and the center in the middle.
 * 
 */

public class IsosceleSymmetricalTrapezoidMembership extends TrapezoidMembership {

	public IsosceleSymmetricalTrapezoidMembership(double center, double length,
			double delta) {
		super(center, length, length, delta, delta);
	}

}
