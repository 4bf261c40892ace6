/*
 * Maps a distance d to 1/(1 + 0.5·d), capped at 1: a distance of 0 gives 1, and a distance of 2
 * gives 0.5.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.distances;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.AbstractMembershipFunction;

public class AdjacencyPointMembership extends AbstractMembershipFunction<Double> {

	private static final double K = 0.5d;
	
	@Override
	public double computeMembershipDegree(Double element) {
		return Math.min(1d/(1d + (K * element)),1d);
	}
	
	@Override
	public String toString() {
		return getClass().getName().replace(getClass().getPackage().getName()+".", "").
		replace("Membership", "").
		replace("Point", "");
	}

}
