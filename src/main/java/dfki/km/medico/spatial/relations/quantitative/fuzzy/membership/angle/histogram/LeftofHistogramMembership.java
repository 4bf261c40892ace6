package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.histogram;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.LeftofMembership;
import dfki.km.medico.srdb.util.Hist3D;
import dfki.km.medico.srdb.util.StorageHist3D;

import org.apache.log4j.Logger;

/**
 * Class which implements the quantitative spatial situation which says whether y appears on the left hand side of the object
 *  with respect to the observed view at (0,0)
 *
 */
public class LeftofHistogramMembership extends AngularPointHistogramMembership {

    private static final Logger logger = Logger.getLogger(LeftofHistogramMembership.class);

    /**
     * instantiates a new object of {@link LeftofHistogramMembership}
     */
    public LeftofHistogramMembership() {
        // The reference is PI. LeftofMembership folds negative azimuths, so both -PI and PI count
        // as fully to the left.
        super(Math.PI,
              0d,
              new LeftofMembership());
    }

    /**
     * Behaves the same as the inherited dispatch: stored angles are averaged, and any other
     * histogram uses the compatibility computation.
     */
    @Override
    public double computeMembershipDegree(final Hist3D element) {
        if (element instanceof StorageHist3D) {
            return computeMembershipDegree((StorageHist3D) element);
        }
        return computeMembershipDegreeWithHistoGram(element);
    }

    @Override
    public double computeMembershipDegree(final StorageHist3D element) {

        // Averages the point degrees across the stored angles; an empty list gives 0 and no
        // division takes place.
        double degree = 0d;
        for (final double[] angles : element.getAngles()) {
            degree += this.pointmembership.computeMembershipDegree(angles);
        }
        if (!element.getAngles().isEmpty()) {
            degree /= element.getAngles().size();
        }
        return degree;
    }

}
