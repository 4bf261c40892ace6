/*
 * Prepares candidate commons-math distributions from an attribute's mean and standard deviation,
 * while learn returns null for every attribute.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning;

import com.google.common.collect.Lists;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.MembershipFunction;

import java.util.List;

import org.apache.commons.math.distribution.BetaDistributionImpl;
import org.apache.commons.math.distribution.Distribution;
import org.apache.commons.math.distribution.ExponentialDistributionImpl;
import org.apache.commons.math.distribution.GammaDistributionImpl;
import org.apache.commons.math.distribution.NormalDistributionImpl;

import weka.core.AttributeStats;
import weka.core.Instances;

public class MaximumLikeliHood extends AbstractMembershipLearning {

	@Override
	public MembershipFunction<Double> learn(Instances instances, int i) {
		return null;
	}
	
	private List<Distribution> initDistributions(Instances instances, int i) {
		List<Distribution> list = Lists.newArrayList();
		
		AttributeStats stats = instances.attributeStats(i);
		
		double mean = stats.numericStats.mean;
		double dev = stats.numericStats.stdDev;
		double var = dev*dev;

		// normal distribution
		list.add(new NormalDistributionImpl(mean, dev));
		
		// exponential distribution
		list.add(new ExponentialDistributionImpl(mean));
		
		// Gamma parameters: beta is the mean over the variance and alpha is the mean over beta, so
		// a mean of 0.4 with a variance of 0.04 gives a beta of 10 and an alpha of 0.04.
		double beta = mean/var;
		double alpha = mean/beta;
		// gamma
		list.add(new GammaDistributionImpl(alpha, beta));
		// Beta parameters share the factor mean(1 - mean)/variance - 1. A mean of 0.4 with a
		// variance of 0.04 gives 5, so alpha is 2 and beta is 3.
		alpha = mean * ((mean * (1 - mean))/var-1);
		beta = (1-mean) * ((mean * (1 - mean))/var-1);
		// beta
		list.add(new BetaDistributionImpl(alpha, beta));
		
		return list;
	}

}
