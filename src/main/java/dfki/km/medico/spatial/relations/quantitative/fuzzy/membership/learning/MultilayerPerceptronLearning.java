/*
 * Wraps a Weka multilayer perceptron, trained with numeric class and attributes normalized, as a
 * membership function over instances.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.MembershipFunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.statistical.MultilayerPeceptronMembership;

import org.apache.log4j.Logger;

import weka.classifiers.functions.MultilayerPerceptron;
import weka.core.Instance;
import weka.core.Instances;

public class MultilayerPerceptronLearning extends AbstractMembershipLearning {
	
	private static final Logger logger = Logger.getLogger(MultilayerPerceptronLearning.class);

	private MultilayerPerceptron perceptron;

	@Override
	public MembershipFunction<Instance> learn(Instances instances, int i) {
		// The first call builds the classifier from its instances. Later calls reuse the stored
		// perceptron whatever instances or index they pass, so the per-attribute loop wraps one
		// shared network.
		if (perceptron == null) {
			perceptron = new MultilayerPerceptron();
			perceptron.setNormalizeNumericClass(true);
			perceptron.setNormalizeAttributes(true);
			try {
				perceptron.buildClassifier(instances);
			} catch (Exception e) {
				logger.error("perceptron learning not possible",e);
				return null;
			}
		}
		return new MultilayerPeceptronMembership(
				perceptron
		);
	}

}
