/*
 * Learns a histogram-based membership per attribute. The attribute's non-missing values fill a
 * BasicHist of binCount bins, built with bounds 0 and 1, which is normalized and then wrapped.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.MembershipFunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.statistical.HistogramStatisticalMembership;
import dfki.km.medico.srdb.util.BasicHist;

import weka.core.Attribute;
import weka.core.Instances;

public class HistogramLearning extends AbstractMembershipLearning {
	
	private final int binCount;
	
	public HistogramLearning() {
		// Ten bins by default.
		this(10);
	}
	
	public HistogramLearning(int binCount) {
		this.binCount = binCount;
	}

	@Override
	public MembershipFunction<Double> learn(Instances instances, int i) {
		BasicHist hist = new BasicHist(binCount, 0d,1d);
		Attribute attribute = instances.attribute(i);
		hist.addAll(getAttributeValues(attribute, instances));
		hist.normalize();
		// The numeric check runs only after the histogram is filled.
		return instances.attribute(i).isNumeric() ? 
				new HistogramStatisticalMembership(hist) : null;
	}

}
