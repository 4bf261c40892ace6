/*
 * Lukasiewicz equivalence: one minus the distance between the two degrees.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.equivalence;

/**
 * The Class LukasiewiczEquivalence.
 */
public class LukasiewiczEquivalence extends Equivalence {

    /* (non-Javadoc)
     * @see dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.equivalence.Equivalence#equivalent(double, double)
     */
    @Override
    public double equivalent(final double x, final double y) {
        // 0.8 and 0.5 give 0.7, the same value FuzzyLogic.equivalence derives from Lukasiewicz
        // implication and conjunction.
        return 1 - Math.abs(x - y);
    }

}
