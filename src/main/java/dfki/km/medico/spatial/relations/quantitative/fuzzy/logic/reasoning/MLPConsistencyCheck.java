package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.reasoning;

import dfki.km.medico.spatial.relations.quantitative.atlas.Atlas;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.statistical.MultilayerPeceptronMembership;

import weka.core.Instance;

/**
 * The Class MLPConsistencyCheck.
 */
public class MLPConsistencyCheck extends ConsistencyCheck {

    /** The multilayer perceptron membership. */
    private final MultilayerPeceptronMembership multilayerPeceptronMembership;

    /**
     * Instantiates a new MLP consistency check.
     * 
     * @param atlas
     *            the atlas
     * @param fl
     *            the fl
     * @param multilayerPeceptronMembership
     *            the multilayer perceptron membership
     */
    public MLPConsistencyCheck(final Atlas atlas, final FuzzyLogic fl,
            final MultilayerPeceptronMembership multilayerPeceptronMembership) {
        super(atlas, fl);
        this.multilayerPeceptronMembership = multilayerPeceptronMembership;
    }

    /* (non-Javadoc)
     * @see dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.reasoning.ConsistencyCheck#check(weka.core.Instance)
     */
    @Override
    public CheckResult check(final Instance instance) {
        // The whole instance goes to the perceptron membership at once instead of being scored per
        // attribute.
        final double degree = multilayerPeceptronMembership.computeMembershipDegree(instance);
        // This result has no single results and no logic, so only getOverallResult is usable;
        // getSingeResult and getNumberOfRelations would fail on the null map.
        return new PerceptronCheckResult(null, null, degree);
    }
}
