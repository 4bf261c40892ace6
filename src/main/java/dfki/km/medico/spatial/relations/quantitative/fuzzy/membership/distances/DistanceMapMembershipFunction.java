/*
 * Base type for membership functions that rate a multimap from Double arrays to sorted sets of
 * distances.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.distances;

import com.google.common.collect.SortedSetMultimap;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.AbstractMembershipFunction;

public abstract class DistanceMapMembershipFunction extends
		AbstractMembershipFunction<SortedSetMultimap<Double[], Double>> {

}
