/*
 * Learns a Parzen-window membership for each numeric attribute from its non-missing values and the
 * window width h; other attributes give null.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.MembershipFunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.statistical.ParzenWindowMembership;

import weka.core.Attribute;
import weka.core.Instances;

public class ParzenWindowLearning extends AbstractMembershipLearning {
	
	private final double h;
	
	public ParzenWindowLearning() {
		// The window width defaults to 1.
		this(1);
	}
	
	public ParzenWindowLearning(double h) {
		this.h = h;
	}

	@Override
	public MembershipFunction<Double> learn(Instances instances, int i) {
		Attribute attribute = instances.attribute(i);
		return attribute.isNumeric() ? 
				new ParzenWindowMembership(getAttributeValues(attribute,instances), h) : null;
	}

}
