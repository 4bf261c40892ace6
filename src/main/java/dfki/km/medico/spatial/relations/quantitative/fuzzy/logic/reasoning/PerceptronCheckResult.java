package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.reasoning;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;

import java.util.Map;

/**
 * The Class PerceptronCheckResult.
 */
public class PerceptronCheckResult extends CheckResult {

    /**
     * Instantiates a new perceptron check result.
     * 
     * @param singleResults
     *            the single results
     * @param fl
     *            the fl
     * @param result
     *            the result
     */
    public PerceptronCheckResult(final Map<String, Double> singleResults, final FuzzyLogic fl, final double result) {
        // The given map and logic are discarded and null passed up instead.
        super(null, null);
        // Setting the result here replaces the -100 marker, so getOverallResult returns it without
        // computing.
        overallResult = result;
    }
}
