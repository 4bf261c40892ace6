package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.equivalence;

/**
 * The Class Equivalence.
 */
public abstract class Equivalence {

    /**
     * Equivalent.
     * 
     * @param x
     *            the x
     * @param y
     *            the y
     * @return the double
     */
    public abstract double equivalent(final double x, final double y);

}
