/*
 * Looks up a value's membership degree in a histogram given at construction. All behaviour,
 * including values outside the histogram's range, comes from BasicHist.getValue.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.statistical;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.AbstractMembershipFunction;
import dfki.km.medico.srdb.util.BasicHist;

public class HistogramStatisticalMembership extends
		AbstractMembershipFunction<Double> {

	private final BasicHist hist;

	public HistogramStatisticalMembership(BasicHist hist) {
		this.hist = hist;
	}

	public double computeMembershipDegree(Double element) {
		return hist.getValue(element);
	}

}
