/*
 * Rates centring along one axis. From rows of upper distances, lower distances and lengths it
 * takes the determiner column, rates each distance over the length with one shared trapezoid and
 * multiplies the two degrees.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.distances;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.AbstractMembershipFunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.standard.IsosceleSymmetricalTrapezoidMembership;

public class CenteredMembership extends AbstractMembershipFunction<double[][]> {

	protected static final IsosceleSymmetricalTrapezoidMembership TRAPEZOIDMEMBERSHIP = 
			new IsosceleSymmetricalTrapezoidMembership(0.5,0.25,0.25);
	
	/**
	 * Column index into each row; the X, Y and Z subclasses pass 0, 1 and 2.
	 */
	private final int determiner;
	
	public CenteredMembership(int determiner) {
		this.determiner = determiner;
	}
	
	@Override
	public double computeMembershipDegree(double[][] element) {
		double upperDistance = element[0][determiner];
		double lowerDistance = element[1][determiner];
		double lengthFraction = element[2][determiner];
		return TRAPEZOIDMEMBERSHIP.computeMembershipDegree(upperDistance/lengthFraction) * 
				TRAPEZOIDMEMBERSHIP.computeMembershipDegree(lowerDistance/lengthFraction); 
	}
	
}
