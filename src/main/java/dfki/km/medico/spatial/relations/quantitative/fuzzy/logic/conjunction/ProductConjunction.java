/*
 * Product t-norm: the conjunction of two degrees is their product.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.conjunction;

/**
 * The Class ProductConjunction.
 */
public class ProductConjunction extends Conjunction {

    /* (non-Javadoc)
     * @see dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.conjunction.Conjunction#conjunct(double, double)
     */
    @Override
    public double conjunct(final double x, final double y) {
        // 0.7 and 0.4 give 0.28; degrees in [0,1] never grow.
        return x * y;
    }
}
