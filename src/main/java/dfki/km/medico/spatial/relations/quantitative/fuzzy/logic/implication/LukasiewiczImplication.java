/*
 * Lukasiewicz implication: full truth when x does not exceed y, otherwise one minus their gap.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.implication;

/**
 * The Class LukasiewiczImplication.
 */
public class LukasiewiczImplication extends Implication {

    /* (non-Javadoc)
     * @see dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.implication.Implication#implicate(double, double)
     */
    @Override
    public double implicate(final double x, final double y) {
        // x=0.8, y=0.5 gives 0.7; x=0.5, y=0.8 gives min(1, 1.3) = 1.
        return Math.min(1, 1 - x + y);
    }
}
