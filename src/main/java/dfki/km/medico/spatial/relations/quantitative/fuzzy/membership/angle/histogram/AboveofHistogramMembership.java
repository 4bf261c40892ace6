package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.histogram;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.AboveofMembership;

/**
 * Class which implements the quantitative spatial situation above(y) of e.g a line which says whether y appears above the upper edge of the object
 *
 */
public class AboveofHistogramMembership extends AboveOfBelowOfHistogramMembership {

    /**
     * instantiates a new object of {@link AboveofHistogramMembership}
     */
    public AboveofHistogramMembership() {
        // Mirrors AboveofMembership: phi is null and theta is -HALFPI; the ranges actually used
        // later are read from the point membership.
        super(null,
              -HALFPI,
              new AboveofMembership());
    }
}
