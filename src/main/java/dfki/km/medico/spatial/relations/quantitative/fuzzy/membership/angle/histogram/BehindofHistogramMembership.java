package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.histogram;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.BehindofMembership;

/**
 * Class which implements the quantitative spatial situation behind(y) of e.g a line which says whether y appears behind the object
 * with respect to the observed view at (0,0)
 *
 */
public class BehindofHistogramMembership extends AngularPointHistogramMembership {

    /**
     * instantiates a new object of {@link BehindofHistogramMembership}
     */
    public BehindofHistogramMembership() {
        // Uses the same references as BehindofMembership: HALFPI for azimuth and 0 for elevation.
        super(HALFPI,
              0d,
              new BehindofMembership());

    }
}
