/*
 * Loads a CSV or ARFF file through Weka and sorts its instances into integer-keyed categories,
 * according to which evaluation attributes hold a value. Instances are only created through
 * getDataLoader, which picks the loader by file extension and hands the data to the private
 * constructor. The category sets then feed getSeriesIDs, which collects series IDs; these are used
 * to filter a data set in thinOutInstances or to label it in getLabeledInstances.
 */
package dfki.km.medico.srdb.datatypes.volume.infoextraction;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import dfki.km.medico.srdb.util.SRDBUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.converters.AbstractFileLoader;
import weka.core.converters.ArffLoader;
import weka.core.converters.CSVLoader;

public class DataLoader {
	/**
	 * These values are the keys of the data multimap.
	 */
	public static final Integer RESTDATA = 0;
	public static final Integer PERFECTDATA = 1;
	public static final Integer SUFFICIENTDATA = 2;
	public static final Integer FALSEDATA = 3;
	public static final Integer DATAWITHINTERSECTION = 4;
	public static final Integer DATAWITHCONTAINMENT = 5;
	public static final Integer DATAWITHMESHES = 6;
	public static final Integer DATAWITHLANDMARKS = 7;
	
	private static final String seriesIDAttributeName = "SeriesID";
	
	private final SetMultimap<Integer, Instance> data = HashMultimap.create();
	private final ArrayList<Attribute> attributeList = Lists.newArrayList(); 
	
	private static final Logger logger = Logger.getLogger(DataLoader.class);

	/**
	 * iterates across the given instances and sorts them into categories
	 * by their evaluation attributes
	 * 
	 * @param instances
	 */
	private DataLoader(Instances instances) {
		initData(instances);
		initAttributes(instances);
	}

	/**
	 * Returns true only when the attribute carries the keyword as its name and the instance has a
	 * non-missing value for it.
	 */
	private boolean addInstance(Attribute attribute, Instance instance, String keyword, Integer qualifier){
		if (attribute.name().equals(keyword)) {
			if (!instance.isMissing(attribute)) {
				data.put(qualifier, instance);
				return true;
			}
		}
		return false;
	}
	
	public SetMultimap<Integer,Instance> getAllData(){
		return data;
	}
	
	public HashMultimap<Integer, String> getAllSeriesIDs(){
		HashMultimap<Integer, String> allSeriesIDs = HashMultimap.create();
		for(Integer key:data.keySet()){
			allSeriesIDs.putAll(key, getSeriesIDs(data.get(key)));
		}
		return allSeriesIDs;
	}
	
	public ArrayList<Attribute> getAttributeList() {
		return attributeList;
	}

	public Set<Instance> getDataWithContainment() {
		return data.get(DATAWITHCONTAINMENT);
	}

	public Set<Instance> getDataWithIntersection() {
		return data.get(DATAWITHINTERSECTION);
	}

	public Set<Instance> getDataWithLandmarks() {
		return data.get(DATAWITHLANDMARKS);
	}

	public Set<Instance> getDataWithMeshes() {
		return data.get(DATAWITHMESHES);
	}

	public Set<Instance> getFalseData() {
		return data.get(FALSEDATA);
	}
	
	public Set<Instance> getPerfectData(){
		return data.get(PERFECTDATA);
	}
	
	public Set<Instance> getRestData(){
		return data.get(RESTDATA);
	}
	
	/**
	 * The series ID attribute is found from the first instance only, so all instances are assumed
	 * to share one header. On an empty set the result is empty, and equal IDs collapse into one.
	 */
	public Set<String> getSeriesIDs(Set<Instance> set){
		Set<String> seriesIds = Sets.newHashSet();
		Attribute attribute = null;
		// look up the series ID attribute in the first instance
		for(Iterator<Instance> iterator = set.iterator();iterator.hasNext();){
			Instance instance = iterator.next();
			for(int i=0;i<instance.numAttributes();i++){
				if(instance.attribute(i).name().equals(seriesIDAttributeName)){
					attribute = instance.attribute(i);
					break;
				}
			}
			break;
		}
		for(Instance instance:set){
			seriesIds.add(instance.stringValue(attribute));
		}
		return seriesIds;
	}

	public Set<Instance> getSufficientData() {
		return data.get(SUFFICIENTDATA);
	}

	private void initAttributes(Instances instances) {
		for(int i=0;i<instances.numAttributes();i++){
			attributeList.add(instances.attribute(i));
		}
	}

	private void initData(Instances instances) {
		for (Instance instance : instances) {
			// The check runs once per attribute, so an instance can land in several categories,
			// and in RESTDATA only when no attribute matched.
			boolean categorized = false;
			for (int i = 0; i < instances.numAttributes(); i++) {
				// An attribute has a single name, so at most one of these calls can match, and the
				// chain stops there.
				if (addInstance(instances.attribute(i), instance, "Perfect", PERFECTDATA) || addInstance(instances.attribute(i),
						instance, "Sufficient",  SUFFICIENTDATA) || addInstance(instances.attribute(i), instance, "Wrong", FALSEDATA) || 
						addInstance(instances.attribute(i), instance, "Intersection", DATAWITHINTERSECTION) || addInstance(instances.attribute(i),
								instance, "Containment",  DATAWITHCONTAINMENT) ||
					addInstance(instances.attribute(i), instance, "contains landmarks", DATAWITHLANDMARKS) ||
					addInstance(instances.attribute(i), instance, "contains meshes", DATAWITHMESHES)){
					categorized = true;
				}
			}
			if (!categorized) {
				// no category matched, keep the instance as rest data
				data.put(RESTDATA, instance);
			}
		}
	}
	
	/**
	 * Keeps the instances whose series ID is in the given set, under the same attributes.
	 * Collecting them in a HashSet means the output order need not follow the input order.
	 */
	public Instances thinOutInstances(Instances instances, Set<String> seriesIds){
		Attribute seriesIDAttribute = instances.attribute(seriesIDAttributeName);
		Set<Instance> thinedInstances = Sets.newHashSet();
		for(Instance instance:instances){
			if(seriesIds.contains(instance.stringValue(seriesIDAttribute))){
				thinedInstances.add(instance);
			}
		}
		ArrayList<Attribute> attributes = Lists.newArrayList();
		for(int i=0;i<instances.numAttributes();i++){
			attributes.add(instances.attribute(i));
		}
		Instances newInstances = new Instances("thinedOutInstances", attributes, thinedInstances.size());
		newInstances.addAll(thinedInstances);
		return newInstances;
	}

	
	/**
	 * Copies only the numeric attributes and adds a numeric class attribute at the last index. The
	 * perfect, sufficient and false series IDs come from this loader's own data, not from the
	 * argument.
	 */
	public Instances getLabeledInstances(Instances instances){
		Attribute seriesIDAttribute = instances.attribute(seriesIDAttributeName);
		ArrayList<Attribute> relevantAttributes = SRDBUtils.getNumericalAttributes(instances);
		Attribute classAttribute = new Attribute("class", relevantAttributes.size());
		relevantAttributes.add(classAttribute);
		
		DenseInstance newInstance = null;
		
		String seriesId = null;
		List<Instance> labeledInstance = Lists.newArrayList();
		
		Set<String> perfectIds = getSeriesIDs(data.get(PERFECTDATA));
		Set<String> sufficientIds = getSeriesIDs(data.get(SUFFICIENTDATA));
		Set<String> falseIds = getSeriesIDs(data.get(FALSEDATA));
		
		for(Instance instance:instances){
			newInstance = new DenseInstance(relevantAttributes.size());
			for(int i=0;i<relevantAttributes.size()-1;i++){
				// the copied attributes have no index yet, so the source is read by name
				Attribute source = instances.attribute(relevantAttributes.get(i).name());
				if(!instance.isMissing(source)){
					newInstance.setValue(i, instance.value(source));
				}else{
					newInstance.setMissing(i);
				}
			}
			seriesId = instance.stringValue(seriesIDAttribute);
			// Checks run in priority order: a series listed as both sufficient and false gets 1.0,
			// because sufficient is tested first.
			if(perfectIds.contains(seriesId)){
				newInstance.setValue(classAttribute, 1.0);
			}else if(sufficientIds.contains(seriesId)){
				newInstance.setValue(classAttribute, 1.0);
			}else if(falseIds.contains(seriesId)){
				newInstance.setValue(classAttribute, 0.0);
			}else{
				// Instances whose series is in none of the three sets are logged and left out of
				// the result.
				logger.error("Instance neither perfect, sufficient nor false" + seriesId);
				continue;
			}
			labeledInstance.add(newInstance);
		}
		Instances newInstances = new Instances("Labeled Instances", relevantAttributes, labeledInstance.size());
		newInstances.addAll(labeledInstance);
		newInstances.setClass(classAttribute);
		return newInstances;
	}
	
	/**
	 * returns a data loader instance with the given loader 
	 * @param f the file to load
	 * @return the data loader, or null if the file type is not supported
	 * @throws IOException
	 */
	public static DataLoader getDataLoader(File f) throws IOException{
		Instances instances = null;
		AbstractFileLoader loader = null;
		// A missing file only prints a message, and loading still goes ahead.
		if(!f.exists()){
			System.out.println("alsdfjas");
		}
		// The extension check ignores case, so ".CSV" and ".Arff" are accepted. Any other
		// extension returns null.
		if(f.toString().toLowerCase().endsWith(".csv")){
			loader = new CSVLoader();
		}else if(f.toString().toLowerCase().endsWith(".arff")){
			loader = new ArffLoader();
		}else{
			return null;
		}
		loader.setFile(f);
		instances = loader.getDataSet();
		return new DataLoader(instances);
	}
}
