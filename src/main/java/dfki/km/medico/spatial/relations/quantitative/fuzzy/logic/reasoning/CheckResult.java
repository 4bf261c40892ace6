package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.reasoning;

import com.google.common.collect.Lists;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import weka.core.Attribute;

/**
 * The Class CheckResult.
 */
public class CheckResult {

    private final static Logger logger = Logger.getLogger(CheckResult.class);

    /**
     * The overall result. It is computed only when it is needed, i.e. when
     * {@link #getOverallResult()} is called; -100 marks it as not yet computed.
     */
    protected double overallResult;

    /** The single results. */
    private final Map<String, Double> singleResults;

    /** The fl. */
    private FuzzyLogic fl;

    /** The reasons. */
    private final String reasons;

    /**
     * Instantiates a new check result.
     * 
     * @param singleResults
     *            the single results
     * @param fl
     *            the fl
     */
    public CheckResult(final Map<String, Double> singleResults, final FuzzyLogic fl) {
        // Starts with an empty reasons string.
        this(singleResults, fl, "");
    }

    /**
     * Instantiates a new check result.
     * 
     * @param singleResults
     *            the single results
     * @param fl
     *            the fl
     * @param reasons
     *            the reasons
     */
    public CheckResult(final Map<String, Double> singleResults, final FuzzyLogic fl, final String reasons) {
        this.reasons = reasons;
        // -100 is the "not computed" marker tested in getOverallResult.
        this.overallResult = -100;
        this.fl = fl;
        this.singleResults = singleResults;
    }

    /**
     * Compute overall result.
     */
    public void computeOverallResult() {
        final List<Double> list = Lists.newArrayList();
        // Only the values are used; the map keys are ignored, so the order comes from the map's
        // iteration order.
        for (final Map.Entry<String, Double> entry : singleResults.entrySet()) {
            list.add(entry.getValue());
        }
        // An empty singleResults map makes an empty list, which the conjunct fold does not accept.
        overallResult = fl.conjunct(list);
    }

    /**
     * Returns the {@link FuzzyLogic} which is/was used in the underlying check.
     * 
     * @return the fl
     */
    public FuzzyLogic getFl() {
        return fl;
    }

    /**
     * Calculates the overall result of the given instance (the conjunction over
     * all single results).
     * 
     * @return the overall result of the given instance.
     */
    public double getOverallResult() {
        // getting the overall result on reading access ensures that the overall
        // result is calculated only when really needed.
        if (overallResult == -100) {
            // Computed once on first read; a later setFl does not recompute an already computed
            // result.
            computeOverallResult();
        }
        return overallResult;
    }

    /**
     * @return the reasons
     */
    public String getReasons() {
        return reasons;
    }

    /**
     * @param relation
     *            the relation
     * @return the single result for the given relation. If the relation is not
     *         in the underlying results list it returns 0.
     */
    public double getSingeResult(final Attribute relation) {
        // The map is keyed by the attribute name.
        if (!singleResults.containsKey(relation.name())) {
            logger.error("The results do not contain a value for this relation: " + relation.name());
            return 0;
        }
        return singleResults.get(relation.name());
    }

    /**
     * The fl to set.
     * 
     * @param fl
     *            the new fl
     */
    public void setFl(final FuzzyLogic fl) {
        this.fl = fl;
    }

    /**
     * Gets the number of relations.
     * 
     * @return the number of relations
     */
    public int getNumberOfRelations() {
        return singleResults.size();
    }

}
