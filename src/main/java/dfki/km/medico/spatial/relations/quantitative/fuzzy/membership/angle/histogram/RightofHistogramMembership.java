package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.histogram;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.RightofMembership;

/**
 * Class which implements the quantitative spatial situation which says whether y appears on the *RIGHT* hand side of the object
 *  with respect to the observed view at (0,0)
 *
 */
public class RightofHistogramMembership extends AngularPointHistogramMembership {

    /**
     * instantiates a new object of {@link RightofHistogramMembership}
     */
    public RightofHistogramMembership() {
        // Both references are 0. RightofMembership folds negative azimuths, so mirrored angles
        // score the same.
        super(0d,
              0d,
              new RightofMembership());
    }
}
