package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.histogram;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.InFrontofMembership;

/**
 * Class which implements the quantitative spatial situation in front of(y) of e.g a line which says whether y appears in front of the object
 * with respect to the observed view at (0,0)
 *
 */
public class InFrontofHistogramMembership extends AngularPointHistogramMembership {

    /**
     * instantiates a new object of {@link InFrontofHistogramMembership}
     */
    public InFrontofHistogramMembership() {
        // Uses the same references as InFrontofMembership: -HALFPI for azimuth and 0 for
        // elevation.
        super(-HALFPI,
              0d,
              new InFrontofMembership());

    }
}
