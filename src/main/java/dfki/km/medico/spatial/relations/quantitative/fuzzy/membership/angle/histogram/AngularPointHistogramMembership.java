package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.histogram;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.AbstractMembershipFunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.AngularPointMembership;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.histogram.utils.AngleMappings;
import dfki.km.medico.srdb.util.Hist3D;
import dfki.km.medico.srdb.util.StorageHist3D;

import org.apache.log4j.Logger;

/**
 * This is an utility class for fuzzy membership functions which extend the {@link AngularPointMembership}.
 * This class can be used in order to enhance the fuzzy membership evaluator from a point to a histogram evaluator.
 */
public abstract class AngularPointHistogramMembership extends AbstractMembershipFunction<Hist3D> {

    private static final Logger logger = Logger.getLogger(AngularPointHistogramMembership.class);

    /** an {@link AngularPointMembership} which is used as base for the evaluation of the histogram membership */
    protected AngularPointMembership pointmembership;

    /** an instance of AngleMapping, which permits a fast retrieval of degrees given an angle */
    protected AngleMappings mappings;

    /** constant for half pi in radians */
    public static final double HALFPI = Math.PI / 2.0;

    /** a double array which contains the angle ranges in which the degree computation is applied */
    protected final Double[] angleRanges;

    /**
     * Constructor which relies on an {@link AngularPointMembership}. This AngularPointHistogramMembership adds the functionality of computing
     * the membership degree for a histogram with respect to the basic {@link AngularPointMembership} function.
     * This class is needed in order to extend the capability of {@link InFrontofHistogramMembership} and other SRAF to histograms.
     *
     * @param pointmembership - a fuzzy membership function of {@link AngularPointMembership} type
     * @param rangePhi - a double, angle range Phi
     */
    public AngularPointHistogramMembership(final Double rangePhi,
                                           final AngularPointMembership pointmembership) {
        // These angleRanges are stored but never read in this class; the computation reads the
        // ranges from pointmembership instead.
        this.angleRanges = new Double[] { rangePhi, rangePhi };
        this.pointmembership = pointmembership;
    }

    /**
     * Constructor which relies on an {@link AngularPointMembership}. This AngularPointHistogramMembership adds the functionality of computing
     * the membership degree for a histogram with respect to the basic {@link AngularPointMembership} function.
     * This class is needed in order to extend the capability of {@link InFrontofHistogramMembership} and other SRAF to histograms.
     *
     * @param pointmembership - a fuzzy membership function of {@link AngularPointMembership} type
     * @param rangePhi - a double, angle range Phi
     * @param rangeTheta - a double, angle range Theta
     */
    public AngularPointHistogramMembership(final Double rangePhi,
                                           final Double rangeTheta,
                                           final AngularPointMembership pointmembership) {
        this.angleRanges = new Double[] { rangePhi, rangeTheta };
        this.pointmembership = pointmembership;
    }

    /**
     * computes the membership degree of a histogram to a fuzzy spatial analysis function. In case the element is an instance of
     * {@link StorageHist3D}, the average point membership over its stored angles is computed.
     *
     * @param element - holds information about the spatial structure of the object and its local minima and maxima of angles
     * @return a double, with the membership degree to the fuzzy spatial analysis function
     */
    @Override
    public double computeMembershipDegree(final Hist3D element) {
        // A StorageHist3D is treated as a list of points; any other Hist3D goes through the
        // histogram compatibility computation.
        if (element instanceof StorageHist3D) {
            return computeMembershipDegree((StorageHist3D) element);
        }

        return computeMembershipDegreeWithHistoGram(element);
    }

    public double computeMembershipDegreeWithHistoGram(final Hist3D element) {
        // This mutates the caller's histogram, so calling it again on the same object normalizes
        // the data again.
        element.normalize();

        final Double[] ranges = this.pointmembership.getAngleRanges();
        // The first two arguments pass HALFPI as the allowed offset range on both axes, which
        // matches the cutoff used by the point membership.
        return element.computeCompatibilityWithFuzzySet(HALFPI,
                                                        HALFPI,
                                                        ranges[0],
                                                        ranges[1],
                                                        this.pointmembership);
    }

    /**
     * computes membership degree of a single silhouette point using a {@link AngularPointMembership}
     *
     * @param element a {@link StorageHist3D}
     * @return a double, with the avg degree of membership of an inverse histogram
     */
    public double computeMembershipDegree(final StorageHist3D element) {

        // The result is the mean point degree across all stored angles; with no angles it stays 0
        // and the division is skipped.
        double degree = 0d;
        for (final double[] angles : element.getAngles()) {
            degree += this.pointmembership.computeMembershipDegree(angles);
        }
        if (!element.getAngles().isEmpty()) {
            degree /= element.getAngles().size();
        }
        return degree;
    }

    /**
     * initializes an {@link AngleMappings} object in order to compute faster the degrees for histograms.
     *
     * @param samplingRates a double array, holds information about the sampling rate
     */
    protected void initMappings(final double[] samplingRates) {
        // Created only once per instance, so sampling rates passed on later calls are ignored.
        if (this.mappings == null) {
            this.mappings = AngleMappings.getInstance(samplingRates);
        }
    }

    @Override
    public String toString() {
        // Removes "Histogram" so that the name matches the point membership's name.
        return super.toString().replace("Histogram", "");
    }
}
