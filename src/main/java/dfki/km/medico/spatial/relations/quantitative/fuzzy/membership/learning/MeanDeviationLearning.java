package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.MembershipFunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.standard.IsosceleSymmetricalTrapezoidMembership;

import weka.core.Attribute;
import weka.core.AttributeStats;
import weka.core.Instances;

public class MeanDeviationLearning extends AbstractMembershipLearning {

	@Override
	public <T> MembershipFunction<T> learn(Instances instances, int i) {
		Attribute attribute = instances.attribute(i);
		if (!attribute.isNumeric())
			return null;
		
		AttributeStats stats = instances.attributeStats(i);
		
		double mean = stats.numericStats.mean;
		double stddev = stats.numericStats.stdDev;
		
		double lengthDelta;
		
		// The width is measured from the mean to whichever edge of 0 to 1 is farther, less one
		// deviation; for example, a mean of 0.3 with a deviation of 0.1 gives 0.6.
		if (mean > 0.5) {
			lengthDelta = mean-stddev;
		} else {
			lengthDelta = 1-(mean+stddev);
		}
		
		@SuppressWarnings("unchecked")
		MembershipFunction<T> mem = (MembershipFunction<T>) new IsosceleSymmetricalTrapezoidMembership(
				stats.numericStats.mean, stats.numericStats.stdDev, lengthDelta);
		return mem;
	}

}
