/*
 * An Equivalence that yields 0 for every pair of degrees.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.equivalence;

/**
 * The Class GoedelEquivalence.
 */
public class GoedelEquivalence extends Equivalence {

    /* (non-Javadoc)
     * @see dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.equivalence.Equivalence#equivalent(double, double)
     */
    @Override
    public double equivalent(final double x, final double y) {
        // None of the FuzzyLogic factories picks this class; each takes LukasiewiczEquivalence.
        return 0;
    }

}
