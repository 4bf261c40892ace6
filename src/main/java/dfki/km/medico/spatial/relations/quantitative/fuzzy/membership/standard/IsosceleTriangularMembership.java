/*
 * Builds a triangle that is 1 only at center and falls linearly to 0 at center ± delta.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.standard;

public class IsosceleTriangularMembership extends
		IsosceleSymmetricalTrapezoidMembership {

	public IsosceleTriangularMembership(double center, double delta) {
		super(center, 0, delta);
	}

}
