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
        // The zero check is on x, but the division is by y, so y equal to 0 yields infinity or
        // NaN.
        if (x == 0) {
            return y;
        } else {
            return x / y;
        }
    }

}
