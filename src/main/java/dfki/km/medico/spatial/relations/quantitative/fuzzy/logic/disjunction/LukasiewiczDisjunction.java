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
        // Only the lower bound is clamped, so 0.7 and 0.6 give 1.3, above 1.
        return Math.max(x + y, 0);
    }
}
