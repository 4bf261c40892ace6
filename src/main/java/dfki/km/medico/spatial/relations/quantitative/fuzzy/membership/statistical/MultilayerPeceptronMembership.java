/*
 * Uses the output of a trained Weka MultilayerPerceptron's classifyInstance as the membership
 * degree of an Instance. A failed classification is logged at error level and is not propagated,
 * so the caller always gets a number back.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.statistical;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.AbstractMembershipFunction;

import org.apache.log4j.Logger;

import weka.classifiers.functions.MultilayerPerceptron;
import weka.core.Instance;

public class MultilayerPeceptronMembership extends
		AbstractMembershipFunction<Instance> {

	private final MultilayerPerceptron multilayerPerceptron;

	private static final Logger logger = Logger
			.getLogger(MultilayerPeceptronMembership.class);

	public MultilayerPeceptronMembership(
			MultilayerPerceptron multilayerPerceptron) {
		this.multilayerPerceptron = multilayerPerceptron;
	}

	public double computeMembershipDegree(Instance element) {
		// This is the value returned when classification throws. Negating Integer.MIN_VALUE in int
		// arithmetic overflows back to Integer.MIN_VALUE, so the value is −2147483648.0.
		double retMu = -Integer.MIN_VALUE;
		try {
			retMu = multilayerPerceptron.classifyInstance(element);
		} catch (Exception e) {
			//wieso zur Hoelle kann in der Methode Exceptions werden geworfen werden
			logger.error("Perceptron classification not possible", e);
		}
		return retMu;
	}

}
