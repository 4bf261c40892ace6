/*
 * Derives fuzzy "Between" attributes from a Weka dataset of pairwise spatial relations. For each
 * instance, execute turns numeric attributes into a nested map ref → relation → target with
 * mirrored entries, createBetweenessCandidates pairs targets lying in opposite directions of each
 * reference and scores each pair with computeSimilarity, and a dataset with one row per series ID
 * is built. Attribute objects are cached by name in attributes, which persists across execute
 * calls, so later output also holds columns first seen earlier. Pairs of mesh entity types are
 * scored by convex hull frequency instead of fuzzy comparison.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import dfki.km.medico.spatial.relations.quantitative.atlas.ConvexHullChecker;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.config.SRDBRegistry;
import dfki.km.medico.srdb.util.SRDBUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.SparseInstance;

// note: make sure that instances provided do not contain any already calculated between relations

public class WekaBetweenRuleSet
    extends WekaRuleSet
{
    /**
     * Maps each of the six directional relations to its opposite; used both to mirror entries and
     * to find the opposite side of a reference.
     */
    private static final ImmutableMap<String, String> INVERSE = new ImmutableMap.Builder<String, String>().put("Leftof", "Rightof").put("Rightof", "Leftof").put("Aboveof", "Belowof").put("Belowof", "Aboveof").put("Behindof", "InFrontof").put("InFrontof", "Behindof").build(); 
    private static final ImmutableSet<String> ALLDIRECTIONALREL = new ImmutableSet.Builder<String>().add("Leftof").add("Rightof").add("Belowof").add("Aboveof").add("Behindof").add("InFrontof").build();
    private static final Set<String> DIRECTIONALRELWITHOUTINVERSES = Sets.newHashSet("Leftof", "Behindof", "Aboveof");
    /**
     * Mesh entity type URIs from the SRDB endpoint, formatted into the entity-name form used in
     * attribute names; target pairs both in this set go through the convex hull checker.
     */
    private final Set<String> meshTypes;
    /**
     * Relations not mirrored when building the nested map, since "A Inclusion B" does not imply
     * the reverse.
     */
    private static final ImmutableSet<String> NONSYMMETRICAL = new ImmutableSet.Builder<String>().add("Inclusion").build();
    private final ConvexHullChecker checker;
    /**
     * Name-sorted cache of "Between" attributes; getAttribute adds to it, and execute emits one
     * column per entry.
     */
    private final SortedMap<String, Attribute> attributes;
    
    public WekaBetweenRuleSet() {
        
        super();
        
        checker = ConvexHullChecker.getInstance();
        meshTypes = Sets.newHashSet();
        for (String string : SRDBRegistry.getInstance().getSrdbEndpoint().getMeshEntityTypesAsURIs()) {
            
            meshTypes.add(SRDBUtils.formatEntityString(string));
        }
        
        attributes = Maps.newTreeMap();
    }
    
    // value1 = reference to rel to target1
    // value2 = reference to rel to target2
    // value 3 = target1 to ref with inverse rel
    // value 4 = target2 to ref with inverse rel
    private double computeSimilarity(double value1, double value2, double value3, double value4, String refEntity, String targetEntity1, String targetEntity2, FuzzyLogic fl) {
        
        // one option for similarity calculation
        // how many times the refEntity is between targetEntity1 and targetEntity2 compared to the times they occur together
        
        if (meshTypes.contains(targetEntity1) && meshTypes.contains(targetEntity2)) {
             
            // Both targets are mesh types: the score is how often the reference lies between them
            // according to the convex hull checker, and the four fuzzy values are ignored.
            return checker.getRelativeFrequency(targetEntity1, targetEntity2, refEntity);
        }
        else {
            
            // Otherwise the pair scores high when ref's degree towards target1 in one direction
            // agrees with its degree towards target2 in the opposite direction, and likewise for
            // the swapped directions.
            return fl.conjunct(fl.equivalence(value1, value2), fl.equivalence(value3, value4));
        }
    }

    

    /**
     * Builds ref → relation → target → degree from one instance's numeric attributes, whose names
     * split into reference, relation and target.
     */
    protected Map<String, Map<String, Map<String, Double>>> createAwesomeMap(Map<String, Double> map) {

        Map<String, Map<String, Map<String, Double>>> awesomeMap = Maps.newHashMap();

        for (Map.Entry<String, Double> entry : map.entrySet()) {

            if (ALLDIRECTIONALREL.contains(entry)) { // ignoring inverse relations

                continue;
            }

            String[] splits = SRDBUtils.splitAttributeName(entry.getKey());

            insertIntoAwesomeMap(awesomeMap, splits[0], splits[1], splits[2], entry.getValue());

            // E.g. "A Leftof B" = 0.7 stores A→Leftof→B = 0.7 and mirrored B→Rightof→A = 0.7, so
            // each reference sees relations stated from either side; a later attribute overwrites
            // an earlier one for the same triple.
            if (INVERSE.containsKey(splits[1])) {

                insertIntoAwesomeMap(awesomeMap, splits[2], INVERSE.get(splits[1]), splits[0], entry.getValue());
            }
            else if (NONSYMMETRICAL.contains(splits[1])) {
                
                // "Inclusion" is stored only in the stated direction.
                continue;
            }
            else {

                // Other relations, such as "Adjacency", are treated as holding both ways and
                // stored reversed with the same degree.
                insertIntoAwesomeMap(awesomeMap, splits[2], splits[1], splits[0], entry.getValue());    
            }
        }

        return awesomeMap;
    }

    /**
     * Scores every candidate "ref Between target1 target2" triple in one nested map and returns
     * the scores keyed by cached Attribute objects.
     */
    private SortedMap<Attribute, Double> createBetweenessCandidates(Map<String, Map<String, Map<String, Double>>> awesomeMap, FuzzyLogic fl) {

        String refEntity = null; // the ref entity
        SortedMap<String, Double> similarities = Maps.newTreeMap(); // for each NC with Attribute name ref-Between-X-Y

        for (Map.Entry<String, Map<String, Map<String, Double>>> entry : awesomeMap.entrySet()) {

            refEntity = entry.getKey();
            Map<String, Map<String, Double>> relationToTargetEntities = entry.getValue();

            // A relation and its inverse are both looped over, so each pair of targets on opposite
            // sides is met twice, once from each side.
            for (String relationName : ALLDIRECTIONALREL) {

                if (!relationToTargetEntities.containsKey(relationName)) {

                    continue;
                }

                for (Map.Entry<String, Double> targetEntity1 : relationToTargetEntities.get(relationName).entrySet()) {// for all targetEntitities in one direction, a first on side of target

                    if (!relationToTargetEntities.containsKey(INVERSE.get(relationName))) {

                        continue;
                    }

                    for (Map.Entry<String, Double> targetEntity2 : relationToTargetEntities.get(INVERSE.get(relationName)).entrySet()) { // and the second or opposite side of target

                        String target1;
                        String target2;

                        // Names are ordered so both visits of a pair build the same attribute
                        // name, e.g. targets B and A both give "ref Between A B".
                        int compare = targetEntity1.getKey().compareTo(targetEntity2.getKey());

                        if (compare < 0) {

                            target1 = targetEntity1.getKey();
                            target2 = targetEntity2.getKey();
                        }
                        else if (compare > 0) {

                            target1 = targetEntity2.getKey();
                            target2 = targetEntity1.getKey();
                        }
                        else { // don't consider relations of target with itself

                            continue;
                        }

                        // value1 and value2 are ref's degrees towards target1 in direction R and
                        // towards target2 in the opposite direction; value3 and value4 use the
                        // same entities with the directions swapped.
                        double value1 = targetEntity1.getValue();
                        double value2 = targetEntity2.getValue();
                        double value3 = getFromAwesomeMap(awesomeMap, refEntity, INVERSE.get(relationName), targetEntity1.getKey());
                        double value4 = getFromAwesomeMap(awesomeMap, refEntity, relationName, targetEntity2.getKey());
                
                        String relationQuotientName = refEntity + SRDBConfig.getInstance().getAttributeSeparator() + "Between" + SRDBConfig.getInstance().getAttributeSeparator() + target1 + SRDBConfig.getInstance().getAttributeSeparator() + target2;

                        // apply similarity function
                        double similarity = computeSimilarity(value1, value2, value3, value4, refEntity, target1, target2, fl);
                        
                        // see if already in map, if yes, combine w/ old value
                        if (similarities.containsKey(relationQuotientName) && (!meshTypes.contains(targetEntity1.getKey()) || !meshTypes.contains(targetEntity2.getKey()))) {
                            
                            // On the second visit of a non-mesh pair the new score is conjoined
                            // with the first, so both directions must agree; mesh pairs are
                            // overwritten, since their score comes from the same sorted arguments
                            // each time.
                            similarities.put(relationQuotientName, fl.conjunct(similarities.get(relationQuotientName), similarity));
                        }
                        else {
                            
                            similarities.put(relationQuotientName, similarity);
                        }
                        
                    }
                }
            }
        }
        
        // Attributes are ordered and matched by name, so lookups in execute with an Attribute from
        // the cache find the entry of the same name.
        SortedMap<Attribute, Double> result = Maps.newTreeMap(new Comparator<Attribute>() {

            public int compare(Attribute o1, Attribute o2)
            {
             
                return o1.name().compareTo(o2.name());
            }
            
        });
        
        for (Map.Entry<String, Double> entry : similarities.entrySet()) {
            
            // getAttribute reuses the cached Attribute for a name, so the same object appears
            // across instances and calls.
            result.put(getAttribute(entry.getKey()), entry.getValue());
        }
        
        return result;
    }

    @Override
    public Instances execute(Instances instances, FuzzyLogic fl) {

        Map<String, Map<Attribute, Double>> instanceMaps = Maps.newHashMap();
        Attribute seriesId = SRDBUtils.getSeriesIDAttribute(instances);
        
        for (Instance instance : instances) {
            
            // Rows are keyed by series ID string; a repeated series ID replaces the earlier row's
            // scores.
            instanceMaps.put(instance.stringValue(seriesId), createBetweenessCandidates(createAwesomeMap(SRDBUtils.convertInstanceNumericsToMap(instance)), fl));
        }
        
        // create instances with all attributes in atributes list
        
        ArrayList<Attribute> attributeList = Lists.newArrayList();
        // Column 0 is a fresh series ID attribute, followed by every cached Between attribute in
        // name order, including those created in earlier calls.
        attributeList.add(SRDBUtils.createSeriesIDAttribute());
        
        for (Map.Entry<String, Attribute> entry : attributes.entrySet()) {
            
            attributeList.add(entry.getValue());
        }
        
        Instances newInstances = new Instances("BetweenOfInstances", attributeList, instances.size());
        
        for (Map.Entry<String, Map<Attribute, Double>> entry : instanceMaps.entrySet()) {
            
            Instance instance = new SparseInstance(attributeList.size());
            Map<Attribute, Double> attributeValue = entry.getValue();
            
            instance.setValue(attributeList.get(0), entry.getKey());
            
            // Index 0 holds the series ID, so scores start at 1; a column with no score for this
            // series is set missing, not 0.
            for (int i = 1; i < attributeList.size(); i++) {
                
                if (attributeValue.containsKey(attributeList.get(i))) {
                    
                    instance.setValue(attributeList.get(i), attributeValue.get(attributeList.get(i)));
                }
                else {
                    
                    instance.setMissing(attributeList.get(i));
                }
            }
            
            newInstances.add(instance);
        }
        
        return newInstances;
    }
    
    /**
     * Creates an Attribute for an unseen name and reuses it afterwards, so the cache only grows.
     */
    private Attribute getAttribute(String attributeName) {
        
        if (!attributes.containsKey(attributeName)) {
            
            attributes.put(attributeName, new Attribute(attributeName));
        }
        
        return attributes.get(attributeName);
    }
    
    /**
     * Returns null if the reference, relation or target is absent at any level.
     */
    private Double getFromAwesomeMap(Map<String, Map<String, Map<String, Double>>> awesomeMap, String refEntity, String relation, String targetEntity) {
        
        if (!awesomeMap.containsKey(refEntity)) {

            return null;
        }

        Map<String, Map<String, Double>> refToTargetEntities = awesomeMap.get(refEntity);

        if (!refToTargetEntities.containsKey(relation)) {

            return null;
        }

        return refToTargetEntities.get(relation).get(targetEntity);
    }

    /**
     * Creates missing inner maps on demand; an existing degree for the same triple is overwritten.
     */
    private void insertIntoAwesomeMap(Map<String, Map<String, Map<String, Double>>> awesomeMap, String refEntity, String relation, String targetEntity, Double value) {

        if (!awesomeMap.containsKey(refEntity)) {

            Map<String, Map<String, Double>> map = Maps.newHashMap();
            awesomeMap.put(refEntity, map);
        }

        Map<String, Map<String, Double>> relationToTargetEntities = awesomeMap.get(refEntity);
        Map<String, Double> insertionMap = null;

        if (!relationToTargetEntities.containsKey(relation)) {

            Map<String, Double> map = Maps.newHashMap();
            relationToTargetEntities.put(relation, map);
        }

        insertionMap = relationToTargetEntities.get(relation);

        insertionMap.put(targetEntity, value);
    }


}
