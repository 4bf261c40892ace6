/*
 * Returns the given number unchanged as its own membership degree; a null argument fails on
 * unboxing with a NullPointerException.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.standard;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.AbstractMembershipFunction;

public class DummyMembershipFunction extends AbstractMembershipFunction<Double> {

	public double computeMembershipDegree(Double element) {
		return element;
	}

}
