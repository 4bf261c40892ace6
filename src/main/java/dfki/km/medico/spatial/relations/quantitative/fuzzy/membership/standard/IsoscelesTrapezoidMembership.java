/*
 * Builds a trapezoid whose plateau runs from center − lengthLeft to center + lengthRight, with the
 * same slope width delta on both sides.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.standard;

/** i.e. a TrapezoidMembership with symmetric slopes. */

public class IsoscelesTrapezoidMembership extends TrapezoidMembership {

	public IsoscelesTrapezoidMembership(double center, double lengthLeft,
			double lengthRight, double delta) {
		super(center, lengthLeft, lengthRight, delta, delta);
	}

}
