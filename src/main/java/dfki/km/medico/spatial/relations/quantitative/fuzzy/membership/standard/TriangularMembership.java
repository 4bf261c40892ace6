/*
 * Builds a triangle that peaks at center and reaches 0 at center − lengthDeltaLeft on the left and
 * center + lengthDeltaRight on the right.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.standard;

public class TriangularMembership extends SymmetricalTrapezoidMembership {

	public TriangularMembership(double center, double lengthDeltaLeft,
			double lengthDeltaRight) {
		super(center, 0, lengthDeltaLeft, lengthDeltaRight);
	}

}
