package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle;

/**
 * Class which implements the quantitative spatial situation right of(y) of e.g a line which says whether y appears
 * on the *RIGHT* hand side of the object with respect to the observed view at (0,0,0)
 *
 */
public class RightofMembership extends AngularPointMembership {

   /**
    * instantiates a new object of {@link RightofMembership}
    */
   public RightofMembership() {
      // The azimuth reference is 0; with negative angles folded, angles mirrored about 0 get the
      // same degree.
      super(0d, 0d);
   }

   @Override
   protected double checkElement(double value) {
      // The absolute value makes the relation symmetric about 0. For example, -30 and 30 degrees
      // both give cos squared of 30 degrees, about 0.75.
      if (value < 0d) {
         return value * -1d;
      }
      return value;
   }
}
