/*
 * Returns element[0] divided by element[1], so {3, 4} gives 0.75; a zero second entry follows
 * double division and gives infinity or NaN.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.set;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.AbstractMembershipFunction;

public class InclusionMembership extends AbstractMembershipFunction<double[]> {

	public double computeMembershipDegree(double[] element) {
		return element[0] / element[1];
	}

}
