package dfki.km.medico.spatial.relations.quantitative.atlas;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.MembershipFunction;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule.WekaRuleSet;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning.MembershipLearning;
import dfki.km.medico.srdb.util.SRDBUtils;
import dfki.km.medico.srdb.util.SynchronizedDenseInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;

/**
 * Entry point for computing spatial relations. {@link Atlas} consists of a library of MembershipFunctions (each function for each distance-relation),
 * a {@link FuzzyLogic} implementation combining different relations.
 */
public class Atlas {

  private final static Logger logger = Logger.getLogger(Atlas.class);

  private Instances instances;
  private final MembershipLearning learning;
  private final Map<String, MembershipFunction<Double>> modelMembershipFunctions;
  private FuzzyLogic fuzzyLogic;

  /**
   * @param instances
   *          are the original instances from the SRDB
   */
  public Atlas(Instances instances, final MembershipLearning learning) {
    this(instances, learning, null);
  }

  /**
   * @param instances
   *          are the original instances from the SRDB
   * @param fuzzyLogic
   *          is the model of computing new relations from existing relations
   */
  public Atlas(Instances instances, final MembershipLearning learning, final FuzzyLogic fuzzyLogic) {
    this.instances = instances;
    this.learning = learning;
    this.fuzzyLogic = fuzzyLogic;
    // Membership functions are learned once here from the instances given at construction;
    // setInstances later does not relearn them.
    this.modelMembershipFunctions = this.learning.learn(this.instances);
  }

  public double computeMembershipForRelation(String relationName, double value) {
    // An empty function map is only logged; the lookup below still runs and returns the raw value
    // for every relation.
    if (this.modelMembershipFunctions.size() == 0) {
      logger.error("Atlas is not initialized!");
    }

    MembershipFunction<Double> member = this.modelMembershipFunctions.get(relationName);
    // An unknown relation name yields the input value unchanged rather than a degree, so callers
    // cannot tell a miss from a real membership value.
    if (member == null) {
      logger.error(new StringBuilder("Unrecognized relation: ").append(relationName));
      return value;
    }

    return member.computeMembershipDegree(value);
  }

  /**
   * Copies only the name and kind of an attribute so it can be attached to a new header; nominal
   * and string attributes become string attributes without values, and other kinds return null.
   */
  private Attribute createNewAttribute(final Attribute attribute) {
    if (attribute.isNumeric()) {
      return new Attribute(attribute.name());
    } else if (attribute.isNominal() || attribute.isString()) {
      return new Attribute(attribute.name(), (ArrayList<String>) null);
    } else {
      return null;
    }
  }

  /**
   * Returns null when no fuzzy logic is set, so callers must check before passing the result to
   * mergeInstances.
   */
  public Instances deriveNewRelations() {

    if (this.fuzzyLogic == null) {
      logger.info("No fuzzy logic implementation");
      return null;
    }

    WekaRuleSet ruleSet = new WekaRuleSet();
    return ruleSet.execute(this.instances, this.fuzzyLogic);
  }

  public FuzzyLogic getFuzzyLogic() {
    return fuzzyLogic;
  }

  public Instances getInstances() {
    return instances;
  }

  /**
   * Groups instances of both sets under their SeriesID string; per key, instances from the first
   * set come before those of the second, which mergeInstance relies on.
   */
  private ListMultimap<String, Instance> indexBySeriesId(Instances instances1, Instances instances2) {
    Attribute seriesid1 = instances1.attribute("SeriesID");
    Attribute seriesid2 = instances2.attribute("SeriesID");

    ArrayListMultimap<String, Instance> multimap = ArrayListMultimap.create();
    for (Instance instance : instances1) {
      multimap.put(instance.stringValue(seriesid1), instance);
    }
    for (Instance instance : instances2) {
      multimap.put(instance.stringValue(seriesid2), instance);
    }
    return multimap;
  }

  /**
   * Where both maps hold the same name, the derived attribute replaces the spatial one. SeriesID
   * is taken out, the rest sorted by name, and a fresh SeriesID attribute is put at index 0.
   */
  private ArrayList<Attribute> mergeAttributes(Map<String, Attribute> spatial_attributes, Map<String, Attribute> derived_attributes) {
    Map<String, Attribute> attributes = Maps.newHashMap(spatial_attributes);
    attributes.putAll(derived_attributes);

    Attribute seriesIDAttribute = SRDBUtils.createSeriesIDAttribute();
    attributes.remove("SeriesID");

    ArrayList<Attribute> list = Lists.newArrayList();
    for (Map.Entry<String, Attribute> ent : attributes.entrySet()) {
      list.add(this.createNewAttribute(ent.getValue()));
    }
    Collections.sort(list, new Comparator<Attribute>() {

      public int compare(Attribute o1, Attribute o2) {
        return o1.name().compareTo(o2.name());
      };
    });

    list.add(0, seriesIDAttribute);

    return list;
  }

  /**
   * Builds one row from one or two instances sharing a SeriesID. With two, a non-null value in the
   * second (derived) instance wins over the first; attributes present in neither are set missing.
   */
  private Instance mergeInstance(List<Instance> instances, ArrayList<Attribute> attributeList) {

    Instance newInstance = new SynchronizedDenseInstance(attributeList.size());

    Instance instance1 = instances.get(0);
    Map<String, Object> attributeMap1 = SRDBUtils.convertInstanceToMap(instance1);
    Map<String, Object> attributeMap2 = null;
    Instance instance2 = null;

    if (instances.size() == 2) {
      instance2 = instances.get(1);
      attributeMap2 = SRDBUtils.convertInstanceToMap(instance2);
    } else if (instances.size() == 1) {
      // A lone instance gets an empty second map so every lookup falls through to the first
      // instance.
      attributeMap2 = Maps.newHashMap();
    } else {

      // More than two instances for one SeriesID are not merged; null is returned and the
      // SeriesID is left out of the merged list.
      logger.error("Wrong number of instances");
      return null;
    }

    Object value = null;
    for (Attribute att : attributeList) {
      value = attributeMap2.get(att.name()) != null ? attributeMap2.get(att.name()) : attributeMap1.get(att.name());

      // Values are taken by attribute name, since the source headers order their attributes
      // differently from the merged list.
      if (value instanceof Double) {
        newInstance.setValue(att, (Double) value);
      } else if (value != null) {
        newInstance.setValue(att, (String) value);
      } else {

        newInstance.setMissing(att);
      }

    }

    return newInstance;
  }

  /**
   * @param supplementaryInstances
   *          are the spatial relations derived from applying {@link #deriveNewRelations()}
   * @return a single {@link Instances} combining the original {@link Instance}s from the SRDB and the derived relations.
   */
  public Instances mergeInstances(Instances supplementaryInstances) {

    ListMultimap<String, Instance> indexedInstances = indexBySeriesId(this.instances, supplementaryInstances);

    List<Instance> mergedInstances = Lists.newArrayList();

    // The header is built from both attribute sets before any rows are merged, so every row uses
    // the same attribute order; the Instances give the new attributes their index.
    ArrayList<Attribute> attributeList = mergeAttributes(SRDBUtils.convertAttributesToMap(this.instances),
        SRDBUtils.convertAttributesToMap(supplementaryInstances));
    Instances result = new Instances("derived relations", attributeList, indexedInstances.keySet().size());

    for (Map.Entry<String, Collection<Instance>> entry : indexedInstances.asMap().entrySet()) {
      // The cast holds because ArrayListMultimap.asMap exposes List views as its values.
      Instance merged = this.mergeInstance((List<Instance>) entry.getValue(), attributeList);
      if (merged != null) {
        mergedInstances.add(merged);
      }
    }

    result.addAll(mergedInstances);
    return result;
  }

  public void setFuzzyLogic(FuzzyLogic fuzzyLogic) {
    this.fuzzyLogic = fuzzyLogic;
  }

  public void setInstances(Instances instances) {
    this.instances = instances;
  }
}
