package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle;

/**
 * Class which implements the quantitative spatial situation in front of(y) of e.g a line which says whether y appears in front of the object
 * with respect to the observed view at (0,0)
 *
 */
public class InFrontofMembership extends AngularPointMembership {

   /**
    * instantiates a new object of {@link InFrontofMembership}
    */
   public InFrontofMembership() {
      // The azimuth reference is -HALFPI, the opposite of the behind-of relation; the elevation
      // reference is 0.
      super(-HALFPI, 0d);
   }
}
