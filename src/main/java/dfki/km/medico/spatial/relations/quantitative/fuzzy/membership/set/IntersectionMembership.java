/*
 * Divides element[0] by the smaller of element[1] and element[2], so {2, 5, 4} gives 2 / 4 = 0.5.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.set;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.AbstractMembershipFunction;

public class IntersectionMembership extends AbstractMembershipFunction<double[]> {

	@Override
	public double computeMembershipDegree(double[] element) {
		return element[0] / Math.min(element[1], element[2]);
	}

}
