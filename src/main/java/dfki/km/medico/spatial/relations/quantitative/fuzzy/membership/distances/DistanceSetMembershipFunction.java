/*
 * Base type for membership functions that rate one sorted set of distance values.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.distances;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.AbstractMembershipFunction;

import java.util.SortedSet;

public abstract class DistanceSetMembershipFunction extends AbstractMembershipFunction<SortedSet<Double>> {

}
