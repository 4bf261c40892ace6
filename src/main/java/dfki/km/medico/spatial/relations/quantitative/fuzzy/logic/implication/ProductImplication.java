package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.implication;

/**
 * The Class ProductImplication.
 */
public class ProductImplication extends Implication {

    /* (non-Javadoc)
     * @see dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.implication.Implication#implicate(double, double)
     */
    @Override
    public double implicate(final double x, final double y) {
        // 1 where x <= y, else y / x (x is then above 0).
        if (x <= y) {
            return 1;
        } else {
            return y / x;
        }
    }

}
