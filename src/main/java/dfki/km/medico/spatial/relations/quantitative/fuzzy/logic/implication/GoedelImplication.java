package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.implication;

/**
 * The Class GoedelImplication.
 */
public class GoedelImplication extends Implication {

    /* (non-Javadoc)
     * @see dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.implication.Implication#implicate(double, double)
     */
    @Override
    public double implicate(final double x, final double y) {
        // 1 where x <= y, else y.
        return x <= y ? 1 : y;
    }

}
