/*
 * Turns the smallest distance across all given sets into an adjacency degree through
 * AdjacencyPointMembership. Both overloads scan for that minimum.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.distances;

import com.google.common.collect.SortedSetMultimap;

import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;

public class AdjacencyInfinimumMembership extends DistanceMapMembershipFunction {

	private static final AdjacencyPointMembership member = new AdjacencyPointMembership();
	
	@Override
	public double computeMembershipDegree(
			SortedSetMultimap<Double[], Double> element) {
		
		// Empty input keeps this start value, which gives about 0.0002, and any distance above
		// 10000 counts as 10000.
		double minimum = 10000;
		
		// Each value set of a sorted multimap is a SortedSet, so first() is its minimum.
		for (Collection<Double> col : element.asMap().values()) {
			minimum = Math.min(((SortedSet<Double>) col).first(), minimum);
		}
		
		return member.computeMembershipDegree(minimum);
	}

    public double computeMembershipDegree(Set<Double> distances) {
        double minimum = 10000;

        for (Double d:distances)
            minimum = Math.min(d, minimum);

        return member.computeMembershipDegree(minimum);
    }
}
