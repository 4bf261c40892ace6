/*
 * Holds the inverse membership function for subclasses and turns a Measure into the typed input by
 * casting its result to T, so subclasses only implement computeMembershipDegree(T).
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy;

import dfki.km.medico.srdb.datatypes.measures.Measure;

/**
 * @param <T>
 *            the input type for the {@link #computeMembershipDegree(Measure)}
 *            function
 */
public abstract class AbstractMembershipFunction<T> implements MembershipFunction<T> {
    private MembershipFunction<T> inverseMembershipFunction;

    @Override
    public MembershipFunction<T> getInverseMembershipFunction() {
        return inverseMembershipFunction;
    }

    @Override
    public void setInverseMembershipFunction(final MembershipFunction<T> function) {
        inverseMembershipFunction = function;
    }

    @Override
    public String toString() {
        // Strips the package prefix, then every "Membership" and "Set"; a class
        // TriangularMembershipSet in this package prints as Triangular.
        return getClass().getName().replace(getClass().getPackage().getName() + ".", "").replace("Membership", "")
                .replace("Set", "");
    }

    @SuppressWarnings("unchecked")
    @Override
    public double computeMembershipDegree(final Measure<?> measure) {
        return computeMembershipDegree((T) measure.getResult());
    }

}
