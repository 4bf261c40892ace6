package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.distances;

import com.google.common.collect.SortedSetMultimap;

import java.util.Collection;
import java.util.SortedSet;

public class AdjacencySupremumMembership extends
		DistanceMapMembershipFunction {

	private static final AdjacencyPointMembership member = new AdjacencyPointMembership();
	
	@Override
	public double computeMembershipDegree(
			SortedSetMultimap<Double[], Double> element) {
		
		// -10000 is the start value, so an empty map gives the degree for -10000, which is
		// negative (about -0.0002), since the cap at 1 only bounds it from above.
		double max = -10000;
		
		for (Collection<Double> col : element.asMap().values()) {
			max = Math.max(((SortedSet<Double>) col).last(), max);
		}
		
		return member.computeMembershipDegree(max);
	}

}
