/*
 * Contract for learners that build a membership function from one Weka attribute by index, or one
 * per attribute keyed by name.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.MembershipFunction;

import java.util.Map;

import weka.core.Instances;

public interface MembershipLearning {

	public <T> MembershipFunction<T> learn(Instances instances, int i);
	
	public <T> Map<String, MembershipFunction<T>> learn(Instances instances);

}
