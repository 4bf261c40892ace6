/*
 * Scores each numeric attribute of a Weka instance with the atlas membership for that relation and
 * wraps the resulting map, the fuzzy logic and a reasons string into a CheckResult. The reasons
 * text is object state: computeConsistencyValues appends to it, and check hands it to the result
 * and then clears it. Each result therefore carries only the reasons of its own instance, while
 * concurrent checks on one object would mix them.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.reasoning;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import dfki.km.medico.spatial.relations.quantitative.atlas.Atlas;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.util.Cache;
import dfki.km.medico.srdb.util.SRDBUtils;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import weka.core.Instance;

/**
 * The Class ConsistencyCheck.
 */
public class ConsistencyCheck {

    /** The atlas. */
    private final Atlas atlas;

    /** The fl. */
    private final FuzzyLogic fl;

    /** The reasons. */
    private String reasons;

    private static final Logger logger = Logger.getLogger(ConsistencyCheck.class);

    /**
     * Instantiates a new consistency check.
     * 
     * @param atlas
     *            the atlas
     * @param fl
     *            the fl
     */
    public ConsistencyCheck(final Atlas atlas, final FuzzyLogic fl) {
        this.atlas = atlas;
        this.fl = fl;
        reasons = "";
    }

    /**
     * @param instance
     *            the instance to check (which has the single
     *            membership-attribute-values)
     * @return the check result
     */
    public CheckResult check(final Instance instance) {
        final Map<String, Double> singleResults = computeConsistencyValues(instance);
        final CheckResult cr = new CheckResult(singleResults, fl, reasons);
        reasons = "";
        return cr;
    }

    /**
     * Computes the consistency results for each attribute-value pair.
     * 
     * @param instance
     *            the instance to check
     * @return the map
     */
    private Map<String, Double> computeConsistencyValues(final Instance instance) {
        final Map<String, Double> conformityValues = Maps.newHashMap();
        final Map<String, Double> instanceValues = SRDBUtils.convertInstanceNumericsToMap(instance);
        Double value = 0.0d;
        // Union of perfect and sufficient data; as a set, an instance in both counts once, and its
        // series IDs decide where zero scores are recorded.
        final Set<Instance> positiveData = Sets.newHashSet(Cache.loader.getPerfectData());
        positiveData.addAll(Cache.loader.getSufficientData());
        final Set<String> seriesIDs = Cache.loader.getSeriesIDs(positiveData);

        for (final Map.Entry<String, Double> entry : instanceValues.entrySet()) {

            value = atlas.computeMembershipForRelation(entry.getKey(), entry.getValue());
            conformityValues.put(entry.getKey(), value);
            // Only an exact +0.0 counts, since Double.compare separates -0.0, and only for
            // instances whose string value at attribute index 3 is one of those series IDs.
            if ((Double.compare(0.0d, value) == 0) && seriesIDs.contains(instance.stringValue(3))) {
                logger.debug("Value is 0 for attribute: " + entry.getKey() + ", instance: " + instance.stringValue(3));
                value = atlas.computeMembershipForRelation(entry.getKey(), entry.getValue());

                // Appends the key with the configured separator replaced by spaces, followed by
                // "-", so several zero relations read as one dash-joined string.
                reasons +=
                        entry.getKey().replace(SRDBConfig.getInstance().getAttributeSeparator(), " ") + "-";
            }

        }

        return conformityValues;
    }

}
