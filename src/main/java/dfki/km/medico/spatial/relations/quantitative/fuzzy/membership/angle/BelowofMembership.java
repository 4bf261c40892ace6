package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle;

/**
 * Class which implements the quantitative spatial situation below(y) of e.g a line which says whether y appears below the lower edge of the object
 *
 */
public class BelowofMembership extends AngularPointMembership {

   /**
    * instantiates a new object of {@link BelowofMembership}
    */
   public BelowofMembership() {
      // Like the above-of relation but mirrored: only the elevation counts, and its reference is
      // +HALFPI.
      super(null, HALFPI);
   }
}
