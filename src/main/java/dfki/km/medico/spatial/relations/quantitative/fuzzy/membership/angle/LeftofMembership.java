package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle;

/**
 * Class which implements the quantitative spatial situation left of(y) of e.g a line which says whether y appears
 * on the left hand side of the object with respect to the observed view at (0,0,0)
 *
 */
public class LeftofMembership extends AngularPointMembership {

   /**
    * instantiates a new object of {@link LeftofMembership}
    */
   public LeftofMembership() {
      // The azimuth reference is PI. Because checkElement folds negative angles, -PI and PI both
      // give an offset of 0.
      super(Math.PI, 0d);
   }

   @Override
   protected double checkElement(double value) {
      // Takes the absolute value, so -170 degrees is scored like 170 degrees, which is 10 degrees
      // away from PI.
      if (value < 0d) {
         return value * -1d;
      }
      return value;
   }
}
