package dfki.km.medico.srdb.util;

import static org.junit.Assert.assertEquals;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.AngularPointMembership;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.RightofMembership;

import org.junit.Test;

/**
 * The one- and two-dimensional histograms: lookups and the scoring of bins against angular
 * memberships.
 */
public class HistogramsTest {

	@Test
	public void lookingUpAValueOutsideTheRangeCountsNoOverflow() {
		BasicHist hist = new BasicHist(2, 0d, 1d);
		hist.add(0.2);
		hist.add(2d);
		assertEquals(0d, hist.getValue(5d), 0d);
		assertEquals(0d, hist.getValue(-5d), 0d);
		assertEquals(1d, hist.getValue(2), 0d);
		assertEquals(0d, hist.getValue(-1), 0d);
	}

	@Test
	public void oldCompatibilityWeighsTheBinsOfEveryColumn() {
		Hist3D hist = new Hist3D(0, 4, 0, 4, 4, 4);
		hist.add(0.5, 0.5);
		for (int i = 0; i < 3; i++)
			hist.add(1.5, 1.5);
		// a membership of degree 1 everywhere gives the mean of the counts 1 and 3
		AngularPointMembership everywhere = new AngularPointMembership(null, null) {
		};
		assertEquals(2d, hist.computeCompatibilityWithFuzzySetOld(2, 2, 2, 2, everywhere), 1e-9);
	}

	@Test
	public void binsAreScoredAtTheEdgeNearestTheMembershipCenter() {
		Hist3D hist = new Hist3D(-Math.PI, Math.PI, -Math.PI / 2, Math.PI / 2, 8, 2);
		// both bins touch the direction right of (0, 0), so both have degree 1
		hist.add(Math.PI / 8, Math.PI / 4);
		for (int i = 0; i < 3; i++)
			hist.add(Math.PI / 8, -Math.PI / 4);
		assertEquals(2d, hist.computeCompatibilityWithFuzzySet(0, 0, 0, 0, new RightofMembership()), 1e-9);
	}
}
