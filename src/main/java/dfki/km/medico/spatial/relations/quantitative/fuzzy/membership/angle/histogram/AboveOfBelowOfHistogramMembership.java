package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.histogram;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.AngularPointMembership;
import dfki.km.medico.srdb.util.Hist3D;
import dfki.km.medico.srdb.util.StorageHist3D;

import org.apache.log4j.Logger;

/**
 * Superclass for membership functions which concern the vertical axis of the view and can be realised efficiently by using
 * histogram computation. When computing the membership of an object A to be above/below B,
 * the max value for a given elevational angle $\alpha_2$ is required 
 *
 */
public class AboveOfBelowOfHistogramMembership extends AngularPointHistogramMembership {

    private static final Logger logger = Logger.getLogger(AboveOfBelowOfHistogramMembership.class);

    /**
     * Memberships for above/below-of include normally just the range in positive/negative azimut direction depending on the fact, whether it is just above/below
     * or + other relation
     *
     * @param angleRange - a double, angle range
     * @param pointmembership - a {@link AngularPointMembership}
     */
    public AboveOfBelowOfHistogramMembership(final Double angleRange,
                                             final AngularPointMembership pointmembership) {
        super(angleRange,
              pointmembership);
    }

    /**
     * Memberships for above-of with constraints can be expressed as above + some range
     *
     * @param rangePhi - a double, angle range Phi
     * @param rangeTheta - a double, angle range Theta
     * @param pointmembership - a {@link AngularPointMembership}
     */
    public AboveOfBelowOfHistogramMembership(final Double rangePhi,
                                             final Double rangeTheta,
                                             final AngularPointMembership pointmembership) {
        super(rangePhi,
              rangeTheta,
              pointmembership);
    }

    @Override
    public double computeMembershipDegree(final Hist3D element) {
        // A StorageHist3D keeps explicit angles, so it is averaged point by point and the
        // max-per-elevation path below is skipped.
        if (element instanceof StorageHist3D) {
            return computeMembershipDegree((StorageHist3D) element);
        }

        final double[] sums = new double[] { 0d, 0d };
        // This normalizes the caller's histogram in place before any maxima are read.
        element.normalize();

        // Uses a sampling rate of one degree on both axes; this has an effect only on the first
        // call, because later calls reuse the cached mappings.
        initMappings(new double[] { Math.toRadians(1), Math.toRadians(1) });
        final Double[] ranges = this.pointmembership.getAngleRanges();

        double max = 0d;

        // go over all available angles
        for (final Double key : this.mappings.getMappings().keySet()) {
            max = 0d;
            // Each key is treated as a cos squared degree, so this inverts it to the elevation
            // offset alpha2 in the range [0, HALFPI]. Example: a key of 0.25 gives acos(0.5),
            // which is 60 degrees.
            final double alpha2 = Math.acos(Math.sqrt(key));

            // With a non-negative reference, such as +HALFPI for below-of, the lookup moves from
            // the reference back toward 0; with a negative reference it moves forward toward 0.
            if (ranges[1] >= 0d) {
                max = element.getMaxForY(-alpha2 + ranges[1]);
            }
            else {
                max = element.getMaxForY(alpha2 + ranges[1]);
            }

            // This accumulates a weighted average of the degrees, using the histogram maximum at
            // each elevation as the weight.
            sums[0] += max * key;
            sums[1] += max;
        }

        // If every weight is zero the average is undefined, so 0 is returned instead of dividing
        // by zero.
        if (sums[1] == 0) {
            return 0d;
        }

        return sums[0] / sums[1];
    }
}
