package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.histogram;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.BelowofMembership;

/**
 * Class which implements the quantitative spatial situation below(y) of e.g a line which says whether y appears below the lower edge of the object
 *
 */
public class BelowofHistogramMembership extends AboveOfBelowOfHistogramMembership {

    /**
     * instantiates a new object of {@link BelowofHistogramMembership}
     */
    public BelowofHistogramMembership() {
        // Uses a null phi with HALFPI as theta, so only elevation is evaluated, through the
        // AboveOfBelow histogram path.
        super(null,
              HALFPI,
              new BelowofMembership());
    }
}
