package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle;

import org.apache.log4j.Logger;

/**
 * Class which implements the quantitative spatial situation above(y) of e.g a line which says whether y appears above the upper edge of the object
 *
 */
public class AboveofMembership extends AngularPointMembership {

   private static final Logger logger = Logger.getLogger(AboveofMembership.class);

   /**
    * instantiates a new object of {@link AboveofMembership}
    */
   public AboveofMembership() {
      // Phi is null so only the elevation is tested, against -HALFPI; azimuth never lowers the
      // degree for this relation.
      super(null, -HALFPI);
   }
}
