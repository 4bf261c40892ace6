/*
 * Rates a sorted set of distances by the adjacency degree of its smallest one. An empty set makes
 * first() throw NoSuchElementException.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.distances;

import java.util.SortedSet;

public class AdjacencySetMembership extends
		DistanceSetMembershipFunction {

	private static final AdjacencyPointMembership member = new AdjacencyPointMembership();
	
	@Override
	public double computeMembershipDegree(SortedSet<Double> element) {
		return member.computeMembershipDegree(element.first());
	}
	
	@Override
	public String toString() {
		return getClass().getName().replace(getClass().getPackage().getName()+".", "").
		replace("Membership", "").
		replace("Set", "");
	}

}
