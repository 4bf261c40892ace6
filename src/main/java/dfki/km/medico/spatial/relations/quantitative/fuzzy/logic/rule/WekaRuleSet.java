/*
 * Applies the rule set to every entity pair of every instance in a Weka dataset and returns a
 * dataset of derived degrees. initAttributes fixes the output columns once at construction: series
 * ID first, then one numeric column per rule and ordered entity pair, with one order only for
 * symmetrical rules. execute groups each instance's numeric attributes by reference and target,
 * runs RuleSet.execute on each group, and createInstance fills the columns from the results.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.config.SRDBRegistry;
import dfki.km.medico.srdb.util.SRDBUtils;
import dfki.km.medico.srdb.util.SynchronizedDenseInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;

public class WekaRuleSet
    extends RuleSet
{
    private final static Logger logger = Logger.getLogger(WekaRuleSet.class);

    /**
     * Output columns from initAttributes; index 0 is the series ID, and createInstance relies on
     * that order.
     */
    private final ArrayList<Attribute> newAttributes;

    public WekaRuleSet() {

        super();
        newAttributes = Lists.newArrayList();
        initAttributes();
    }

    /**
     * Fills each column by splitting its name into reference, rule and target and looking up
     * derivedRelations[reference separator target][rule].
     */
    private Instance createInstance(Map<String, Map<String, Double>> derivedRelations, String seriesID) {

        DenseInstance instance = new SynchronizedDenseInstance(newAttributes.size());
        instance.setValue(newAttributes.get(0), seriesID); 
        Map<String, Double> relations = null;
        String separator = SRDBConfig.getInstance().getAttributeSeparator();
        String[] splits = null;
        Double value = null;

        for (int i = 1; i < newAttributes.size(); i++) {

            // key w/ ref_Relation, key w/ target

            splits = SRDBUtils.splitAttributeName(newAttributes.get(i));
            relations = derivedRelations.get(splits[0] + separator + splits[2]);
            value = relations == null ? null : relations.get(splits[1]);

            if (value != null) {

                instance.setValue(newAttributes.get(i), value);
            }
            else {

                // A pair absent from this instance, or a rule that returned null, yields a missing
                // value.
                instance.setMissing(newAttributes.get(i)); 
            }
        }

        return instance;
    }

    public Instances execute(Instances instances, FuzzyLogic fl) {

        Map<String, Map<String, Double>> elementaryRelations = Maps.newHashMap();
        Map<String, Map<String, Double>> derivedRelations = Maps.newHashMap();
        Map<String, Double> instanceAsMap = Maps.newHashMap();
        String[] splits = null;
        String name = null;
        String key = null;

        // A "SeriesID" attribute is required; without it an error is logged and an empty dataset
        // with no attributes is returned.
        Attribute seriesidattribute = instances.attribute("SeriesID");

        if (seriesidattribute == null) {

            logger.error("No SeriesID attribute");
            return new Instances("Derived Instances", new ArrayList<Attribute>(), 0);
        }

        List<Instance> instanceList = Lists.newArrayList();

        // convert each instance to map, put into elementary relations map a key where it belongs to
        // then execute rules on EVERY attribute which is KRef,relation,KTarget

        for (Instance instance : instances) {

            // The grouping map is reused for every instance and must be emptied, or pairs from an
            // earlier instance would be run again for this one.
            elementaryRelations.clear();
            instanceAsMap.clear();
            splits = null;
            name = null;

            instanceAsMap = SRDBUtils.convertInstanceNumericsToMap(instance);

            for (Map.Entry<String, Double> entry : instanceAsMap.entrySet()) {

                key = entry.getKey();
                splits = SRDBUtils.splitAttributeName(key);
                // The group key joins reference and target while the relation becomes the inner
                // key, e.g. "A Leftof B" = 0.4 lands as elementaryRelations["A separator
                // B"]["Leftof"] = 0.4, which is the map the rules read.
                name = splits[0] + SRDBConfig.getInstance().getAttributeSeparator() + splits[2];

                if (!elementaryRelations.containsKey(name)) {

                    elementaryRelations.put(name, new HashMap<String, Double>());
                }

                elementaryRelations.get(name).put(splits[1], entry.getValue());
            }

            // Each group yields a map of rule name to derived degree for that pair.
            derivedRelations = executeForAllAttributes(elementaryRelations, fl);

            instanceList.add(createInstance(derivedRelations, instance.stringValue(seriesidattribute)));
        }

        Instances derivedinstances = new Instances("Derived Instances", newAttributes, instanceList.size());

        for (Instance derivedInstance : instanceList) {

            derivedinstances.add(derivedInstance);
        }

        return derivedinstances;
    }

    /**
     * Runs every rule once per entity pair found in the instance.
     */
    private Map<String, Map<String, Double>> executeForAllAttributes(Map<String, Map<String, Double>> elementaryRelations, FuzzyLogic fl) {

        Map<String, Map<String, Double>> map = Maps.newHashMap();

        for (Map.Entry<String, Map<String, Double>> entry : elementaryRelations.entrySet()) {

            map.put(entry.getKey(), super.execute(entry.getValue(), fl));
        }

        return map;
    }

    /**
     * Column indices k start at 1 after the series ID; e.g. with 3 entity types a symmetrical rule
     * adds 3 columns and a non-symmetrical one adds 6.
     */
    private void initAttributes() {

        newAttributes.add(SRDBUtils.createSeriesIDAttribute());
        List<String> entities = SRDBRegistry.getInstance().getSrdbEndpoint().getEntityTypes();
        Attribute attribute = null;
        String separator = SRDBConfig.getInstance().getAttributeSeparator();
        int j = 0;
        int k = 1;

        for (Rule rule : ruleSet) {

            for (int i = 0; i < entities.size(); i++) {

                if (rule.isSymmetrical()) {

                    j = i+1;
                }
                else {

                    j = 0;
                }

                // For symmetrical rules j starts after i, giving only pairs with i < j; otherwise
                // every j except i.
                for (; j < entities.size(); j++) {

                    if (j != i) {

                        attribute = new Attribute(entities.get(i) + separator + rule.toString() + separator + entities.get(j), k++);
                        newAttributes.add(attribute);
                    }
                }
            }
        }
    }
}
