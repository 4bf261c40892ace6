/*
 * Gödel t-norm: the conjunction of two degrees is their minimum.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.conjunction;

/**
 * The Class GoedelConjunction.
 */
public class GoedelConjunction extends Conjunction {

    /* (non-Javadoc)
     * @see dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.conjunction.Conjunction#conjunct(double, double)
     */
    @Override
    public double conjunct(final double x, final double y) {
        // 0.7 and 0.4 give 0.4; lists reduce to their smallest value.
        return Math.min(x, y);
    }
}
