/*
 * Gödel t-conorm: the disjunction of two degrees is their maximum.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.disjunction;

/**
 * The Class GoedelDisjunction.
 */
public class GoedelDisjunction extends Disjunction {

    /* (non-Javadoc)
     * @see dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.disjunction.Disjunction#disjunct(double, double)
     */
    @Override
    public double disjunct(final double x, final double y) {
        // 0.7 and 0.4 give 0.7; lists reduce to their largest value.
        return Math.max(x, y);
    }

}
