package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.disjunction;

/**
 * The Class LukasiewiczDisjunction.
 */
public class LukasiewiczDisjunction extends Disjunction {

    /* (non-Javadoc)
     * @see dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.disjunction.Disjunction#disjunct(double, double)
     */
    @Override
    public double disjunct(final double x, final double y) {
        // Bounded sum; 0.7 and 0.6 give 1.
        return Math.min(x + y, 1);
    }
}
