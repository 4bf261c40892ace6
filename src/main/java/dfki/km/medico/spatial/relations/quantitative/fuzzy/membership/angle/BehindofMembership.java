package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle;

/**
 * Class which implements the quantitative spatial situation behind(y) of e.g a line which says whether y appears behind the object
 * with respect to the observed view at (0,0)
 *
 */
public class BehindofMembership extends AngularPointMembership {

   /**
    * instantiates a new object of {@link BehindofMembership}
    */
   public BehindofMembership() {
      // The reference is HALFPI in azimuth and 0 in elevation, so the degree is 1 only straight
      // along that direction.
      super(HALFPI, 0d);
   }
}
