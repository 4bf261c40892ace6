package dfki.km.medico.spatial.relations.quantitative.fuzzy;

import dfki.km.medico.srdb.datatypes.measures.Measure;

/**
 * A membership function is a function assigning the membership of some crisp
 * (real valued) input value to a membership value of the underlying fuzzy set.
 * 
 * 
 * @param <T>
 *            the input parameter to the function (most of the time some ratio,
 *            double)
 * 
 */
public interface MembershipFunction<T> {
    /**
     * Calculates the degree of membership for the corresponding crisp value.
     * 
     * @param value
     *            The value for which the fuzzy membership degree should be
     *            computed.
     * @return The fuzzy membership degree for the given crisp value.
     */
    double computeMembershipDegree(T value);

    /**
     * Fetches the inverse membership function (which can be computed by
     * subtracting the membership value of each element from one).
     * 
     * @return A proper inverse membership function, e.g. A mem(x) -> 1 -
     *         A.getInverseMembershipFunction().mem(x).
     */
    MembershipFunction<T> getInverseMembershipFunction();

    /**
     * Set a new inverse membership function.
     * 
     * @param function
     *            The proper inverse membership function for the fuzzy set.
     */
    void setInverseMembershipFunction(MembershipFunction<T> function);

    /**
     * @param measure
     *            the measure
     * @return the computed membership degree
     */
    double computeMembershipDegree(Measure<?> measure);

}
