/*
 * Lukasiewicz t-norm: a bounded difference that drops to 0 unless the degrees sum past 1.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.conjunction;

/**
 * The Class LukasiewiczConjunction.
 */
public class LukasiewiczConjunction extends Conjunction {

    /* (non-Javadoc)
     * @see dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.conjunction.Conjunction#conjunct(double, double)
     */
    @Override
    public double conjunct(final double x, final double y) {
        // 0.7 and 0.4 give 0.1; 0.3 and 0.4 give 0.
        return Math.max(x + y - 1, 0);
    }
}
