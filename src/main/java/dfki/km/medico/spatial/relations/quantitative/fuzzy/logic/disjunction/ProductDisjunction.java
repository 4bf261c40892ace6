package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.disjunction;

/**
 * The Class ProductDisjunction.
 */
public class ProductDisjunction extends Disjunction {

    /* (non-Javadoc)
     * @see dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.disjunction.Disjunction#disjunct(double, double)
     */
    @Override
    public double disjunct(final double x, final double y) {
        // Probabilistic sum; 0.7 and 0.6 give 0.88.
        return x + y - x * y;
    }

}
