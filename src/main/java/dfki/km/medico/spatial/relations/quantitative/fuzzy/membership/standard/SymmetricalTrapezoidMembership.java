/*
 * Builds a trapezoid whose plateau spans center ± length, while the left and right slopes may have
 * different widths.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.standard;

public class SymmetricalTrapezoidMembership extends TrapezoidMembership {
	public SymmetricalTrapezoidMembership(double center, double length,
			double lengthDeltaLeft, double lengthDeltaRight) {
		super(center, length, length, lengthDeltaLeft, lengthDeltaRight);
	}

}
