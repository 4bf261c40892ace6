package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.AbstractMembershipFunction;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Instances of this abstract class represent membership functions for quantitative spatial situations.
 * The function computes membership degrees for a point to be left/right/behind/in front/above/below another object and in between
 * The difference to this class is the domain of the membership function: A point (azimut/elevational angle) in contrast to a histogram
 * stored in {@link dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.histogram.AngularPointHistogramMembership}.
 */

public abstract class AngularPointMembership extends AbstractMembershipFunction<double[]> {

   private static final Logger logger = Logger.getLogger(AngularPointMembership.class);

   /** constant to determine the half pi constant in order to compute degree in radian */
   public static final double HALFPI = Math.PI / 2.0;

   /** a double array which contains the angle ranges in which the degree computation is applied */
   protected Double[] angleRanges;

   /**
    *
    * @param angleRange - a double, angle range Phi {-90;90}
    */
   public AngularPointMembership(Double angleRange) {
      // Both axes get the same reference angle; null on either axis means that axis is ignored.
      this.angleRanges = new Double[] { angleRange, angleRange };
   }

   public Double[] getAngleRanges() {
      return this.angleRanges;
   }

   /**
    *
    * @param rangePhi - a double, angle range Phi {-90;90}
    * @param rangeTheta - a double, angle range Theta {-90;90}
    */
   public AngularPointMembership(Double rangePhi, Double rangeTheta) {
      this.angleRanges = new Double[] { rangePhi, rangeTheta };
   }

   @Override
   public String toString() {
      final String s = this.getClass().getName().replace(this.getClass().getPackage().getName() + ".", "");
      // Keeps the simple class name up to and including the first "of", so "LeftofMembership"
      // becomes "Leftof". A name without "of" makes indexOf return -1, and substring(0, 1) then
      // keeps only the first letter.
      return s.substring(0, s.indexOf("of") + 2);
   }

   /**
    * Hook applied to each raw angle before the reference is subtracted; the default leaves it
    * unchanged.
    */
   protected double checkElement(double value) {
      return value;
   }

   /**
    *
    * @param element precise position to compute fuzzy evaluator to be inside/above/below/right/left/behind/in front of landmark.
    * @return a double, with the degree of membership of the element according to the membership function
    */
   @Override
   public double computeMembershipDegree(final double[] element) {

      double valuePhi = 0d;
      double valueTheta = 0d;

      if (this.angleRanges[0] != null) {
         // Each axis is shifted by its reference angle, so the degree is 1 when the element lies
         // exactly on that reference direction.
         valuePhi = checkElement(element[0]) - this.angleRanges[0].doubleValue();
         // Written with negations so that a NaN difference also fails the check and yields 0
         // instead of propagating NaN.
         if (!(valuePhi >= -HALFPI) || !(valuePhi <= HALFPI)) {
            logger.warn(valuePhi + " is not in range +/-" + HALFPI + " Degrees: " + Math.toDegrees(valuePhi) + " Input: " + Arrays.toString(element));
            return 0d;
         }
      }

      // A null range leaves valueTheta at 0, whose cosine squared is 1, so that axis has no effect
      // on the product.
      if (this.angleRanges[1] != null) {
         valueTheta = checkElement(element[1]) - this.angleRanges[1].doubleValue();
         if (!(valueTheta >= -HALFPI) || !(valueTheta <= HALFPI)) {
            logger.warn(valueTheta + " is not in range +/-" + HALFPI + " Degrees: " + Math.toDegrees(valueTheta) + " Input: " + Arrays.toString(element));
            return 0d;
         }
      }

      // cos squared falls from 1 at a zero offset to 0 at +/-HALFPI. Example: offsets of 45
      // degrees on both axes give 0.5 * 0.5 = 0.25.
      double result = Math.cos(valuePhi) * Math.cos(valuePhi) * Math.cos(valueTheta) * Math.cos(valueTheta);
      // truncate to four decimal places
      result = (int) (result * 10000d);
      result /= 10000d;

      return result;
   }
}
