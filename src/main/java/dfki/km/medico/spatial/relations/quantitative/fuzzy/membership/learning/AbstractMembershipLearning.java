/*
 * Shared base for membership learners. learn(Instances) runs the per-attribute learn on each
 * numeric Weka attribute and collects the results by attribute name, and getAttributeValues hands
 * subclasses an attribute's values.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.MembershipFunction;

import java.util.List;
import java.util.Map;

import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;

public abstract class AbstractMembershipLearning implements MembershipLearning {
	
	/**
	 * Keeps instance order and skips missing values, so data where every value is missing yields
	 * an empty array.
	 */
	protected Double[] getAttributeValues(Attribute attribute, Instances instances) {
		List<Double> tmpList = Lists.newArrayList();
		
		for (Instance instance : instances) {
			if (instance.isMissing(attribute))
				continue;
			tmpList.add(instance.value(attribute));
		}
		
		Double[] array = new Double[tmpList.size()];
		tmpList.toArray(array);
		return array;
	}
	
	@Override
	public <T> Map<String, MembershipFunction<T>> learn(Instances instances) {
		Map<String, MembershipFunction<T>> learnedMemberships = Maps.newHashMap();
		MembershipFunction<T> mem = null;
		
		for (int i = 0; i < instances.numAttributes();i++) {
			if (instances.attribute(i).isNumeric()) {
				mem = learn(instances,i);
				// A null from the subclass is stored as it is, and a repeated name replaces the
				// earlier entry.
				learnedMemberships.put(instances.attribute(i).name(), mem);
			}
		}
		
		
		return learnedMemberships;
	}

	
}
