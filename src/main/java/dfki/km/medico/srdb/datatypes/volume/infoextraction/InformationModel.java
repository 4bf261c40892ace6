package dfki.km.medico.srdb.datatypes.volume.infoextraction;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import dfki.km.medico.spatial.relations.quantitative.atlas.Atlas;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.FuzzyLogic;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.reasoning.CheckResult;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.reasoning.ConsistencyCheck;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.logic.rule.WekaBetweenRuleSet;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning.MembershipLearning;
import dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.learning.ParzenWindowLearning;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.config.SRDBRegistry;
import dfki.km.medico.srdb.util.Cache;
import dfki.km.medico.srdb.util.SRDBUtils;
import dfki.km.medico.tsa.generated.unified.FuzzyRelation;
import dfki.km.medico.tsa.generated.unified.FuzzySpatialAssociationRelation;
import dfki.km.medico.tsa.generated.unified.SimpleFuzzyRelation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.exception.ModelRuntimeException;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.converters.ArffLoader;
import weka.core.converters.ArffSaver;
import weka.core.converters.CSVSaver;
import weka.core.converters.ConverterUtils;
import weka.core.converters.Saver;

/**
 * {@link InformationModel} is the instance of the Model in a MVC pattern. It
 * holds all the data that can be extracted in the different steps of the
 * experiment.
 */
public class InformationModel {
	/** Standard logger */
	private static final Logger logger = Logger.getLogger(InformationModel.class);

	/** properties to start the information extraction */
	private Properties properties;

	/** properties to map to ontological properties */
	private Properties propertyMappings;

	/** The actual instances data */
	private Instances instances;

	/** data to be trained over */
	private DataLoader trainingLoader;

	/** the test data set */
	private DataLoader testLoader;

	/** indicates whether all the data that is used for training contains meshes */
	private boolean dataContainingMeshes = false;

	/** indicates whether all the data that is used for training contains landmarks */
	private boolean dataContainingLandmarks = false;

	/**
	 * indicates whether all the data that is used for training contains
	 * intersections
	 */
	private boolean dataContainingIntersections = false;

	/** indicates whether all the data that is used for training contains containment */
	private boolean dataContainingContainment = false;

	/** indicates whether all the data that is used for training is perfect */
	private boolean perfectData = false;

	/** indicates whether all the data that is used for training is sufficient */
	private boolean sufficientData = false;

	/** indicates whether all the data that is used for training is false */
	private boolean falseData = false;

	/**
	 * the data that is used for the continuous evalution of the model against
	 * one test set
	 */
	private Instances results;

	/** the data that is derived by e.g. containment or between sets */
	private Instances derivedInstances;

	private Atlas atlas;

	private File extractionConfigFile;

	private FuzzyLogic fuzzyLogic = null;

	private MembershipLearning membershipLearning;

	/**
	 * Create a new model with the extraction configurations neccessary
	 */
	public InformationModel() {
		this.propertyMappings = new Properties();
		this.membershipLearning = new ParzenWindowLearning();
		try {
			// If the mappings file cannot be read, the mappings stay empty and OWL export cannot
			// resolve relation terms.
			this.propertyMappings.load(new FileInputStream(SRDBConfig.getInstance().getPropertyMappingsFile()));
		} catch (FileNotFoundException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
	}

	public void checkConsistency() {
		// A test set and an atlas are both required; without either one no results are produced
		// and the previous results stay as they were.
		if (testLoader == null || atlas == null) {
			return;
		}
		SetMultimap<Integer, Instance> data = testLoader.getAllData();
		SRDBExtractor extractor;
		// find the single data sets
		Attribute oldSeriesAttribute = SRDBUtils.getSeriesIDAttribute(data.values());
		// Without a series id attribute the test rows cannot be told apart, so the check stops
		// here.
		if (oldSeriesAttribute == null) {
			logger.warn("no series id attribute");
			return;
		}

		// The consistency check reads through the shared cache, so the cache must point at the
		// test loader before any check runs.
		Cache.loader = testLoader;

		ConsistencyCheck checker = new ConsistencyCheck(atlas, fuzzyLogic);

		ArrayList<Attribute> attributeList = Lists.newArrayList();
		attributeList.add(SRDBUtils.createSeriesIDAttribute());
		// Columns of the result table: series id, quality label, overall unconformity, number of
		// relations checked and the textual reasons. Their order matches the indices used when
		// filling each row.
		attributeList.add(new Attribute("Quality", Lists.newArrayList("p", "s", "w"), 1));
		attributeList.add(new Attribute("Unconformity", 2));
		attributeList.add(new Attribute("Num of Relations", 3));
		attributeList.add(new Attribute("Reasons", (List) null, 4));

		DenseInstance newInstance = null;
		CheckResult result = null;
		final List<Instance> instanceList = Lists.newArrayList();
		Instances testInstances = null;
		int numOfAttributesSet = 0;
		for (Integer integer : data.keySet()) {
			// Only the three labelled quality groups are checked; data under any other key is
			// skipped, which leaves the final else branch below unreachable.
			if (integer != DataLoader.PERFECTDATA && integer != DataLoader.FALSEDATA && integer != DataLoader.SUFFICIENTDATA) {
				continue;
			}
			extractor = new SRDBExtractor(properties, testLoader.getSeriesIDs(data.get(integer)));
			testInstances = extractor.extract();
			for (Instance instance : testInstances) {
				oldSeriesAttribute = testInstances.attribute("SeriesID");
				newInstance = new DenseInstance(attributeList.size());

				// The nominal series id attribute starts empty, so each value is registered as a
				// string value before it is set on the new instance.
				attributeList.get(0).addStringValue(instance.stringValue(oldSeriesAttribute));
				newInstance.setValue(attributeList.get(0), instance.stringValue(oldSeriesAttribute));
				result = checker.check(instance);
				newInstance.setValue(attributeList.get(2), result.getOverallResult());
				newInstance.setValue(attributeList.get(3), result.getNumberOfRelations());
				newInstance.setValue(attributeList.get(4), result.getReasons());
				if (integer == DataLoader.PERFECTDATA) {
					newInstance.setValue(attributeList.get(1), "p");
				} else if (integer == DataLoader.SUFFICIENTDATA) {
					newInstance.setValue(attributeList.get(1), "s");
				} else if (integer == DataLoader.FALSEDATA) {
					newInstance.setValue(attributeList.get(1), "w");
				} else {
					logger.error("Instance neither perfect, sufficient nor false data" + newInstance.stringValue(attributeList.get(0)));
				}
				instanceList.add(newInstance);
				numOfAttributesSet = 0;
			}
		}
		Instances newInstances = new Instances("Results", attributeList, instanceList.size());
		newInstances.addAll(instanceList);
		results = newInstances;
	}

	private Model convertToOwl() {
		final Map<String, String> uriMapping = SRDBRegistry.getInstance().getSrdbEndpoint().getAllAnatomicalEntityTypesMap();
		String[] splits = null;
		final Model model = RDF2Go.getModelFactory().createModel();
		model.open();
		FuzzySpatialAssociationRelation relations = null;
		SimpleFuzzyRelation relation = null;
		Float value = null;
		URI location;
		URI relatedObject;
		String property;
		Method method;

		relations = null;

		// Only instances of the training series chosen by the quality and content flags contribute
		// to the means written out; without training data, all instances of the atlas do.
		Instances newInstances = trainingLoader == null ? instances : trainingLoader.thinOutInstances(instances, determineTrainingData());

		for (int i = 0; i < newInstances.numAttributes(); i++) {
			if (newInstances.attribute(i).isNumeric()) {
				// Numeric attribute names are split by the configured separator into subject,
				// relation term and object. For example, a name of three parts such as A,
				// leftOfMembership, B gives a relation resource named from A and B and a term
				// "leftOf".
				splits = newInstances.attribute(i).name().split(SRDBConfig.getInstance().getAttributeSeparator());
				value = new Float(newInstances.meanOrMode(i));
				// Names that do not split into three or more parts are not relations and are skipped.
				if (splits.length > 2) {
					relations = new FuzzySpatialAssociationRelation(model, new URIImpl(
							"http://ontologies.example/medico/unified/mso#" + splits[0] + splits[2]), true);
					relation = new SimpleFuzzyRelation(model, new URIImpl(
							"http://ontologies.example/medico/unified/mso#" + splits[0] + splits[1] + splits[2]), true);
					splits[1] = splits[1].replace("Membership", "");
					relation.addTerm(splits[1]);
					relation.addTruthValue(value);

					// The relation term is mapped through the property mappings to the name of an
					// add method on the association, such as "foo" becoming "addFoo", which is
					// then called by reflection. A term without a mapping is logged and skipped.
					property = propertyMappings.getProperty(splits[1]);
					if (property == null) {
						logger.error("No property mapping for " + splits[1]);
						continue;
					}
					property = "add" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
					// If the add method cannot be found or invoked, this relation is logged and
					// skipped, and no statements are added for it.
					try {
						method = relations.getClass().getMethod(property, FuzzyRelation.class);
						method.invoke(relations, relation);
					} catch (SecurityException e) {
						logger.error(e);
						continue;
					} catch (NoSuchMethodException e) {
						logger.error(e);
						continue;
					} catch (IllegalArgumentException e) {
						logger.error(e);
						continue;
					} catch (IllegalAccessException e) {
						logger.error(e);
						continue;
					} catch (InvocationTargetException e) {
						logger.error(e);
						continue;
					}

					relatedObject = new URIImpl(SRDBConfig.getInstance().getRelatedObjectProperty());
					location = new URIImpl(SRDBConfig.getInstance().getLocationProperty());
					// The association points to the related object and is attached to the located
					// object, both resolved through the anatomical entity type map.
					model.addStatement(relations.getResource(), relatedObject, new URIImpl(uriMapping.get(splits[2])));
					model.addStatement(new URIImpl(uriMapping.get(splits[0])), location, relations.getResource());
				}
			}
		}
		return model;
	}

	public void crossValidation() {
		if (testLoader == null) {
			logger.info("No test data loaded...");
			return;
		}
		// Fourfold cross validation over all test data, writing its output below
		// "crossvalidation/".
		QuantitativeCrossValidator validator = new QuantitativeCrossValidator("crossvalidation/", 4, testLoader.getAllData(), testLoader
				.getAttributeList(), extractionConfigFile, fuzzyLogic);
		validator.doCrossValidation();
	}

	/**
	 * Execute the rulesets and place them accordingly.
	 */
	public void deriveBetweeness() {
		final WekaBetweenRuleSet ruleset = new WekaBetweenRuleSet();
		derivedInstances = ruleset.execute(instances, fuzzyLogic);
	}

	public void deriveInstances() {
		if (atlas == null) {
			logger.info("No atlas loaded");
			return;
		}
		atlas.setFuzzyLogic(fuzzyLogic);
		derivedInstances = atlas.deriveNewRelations();
	}

	/**
	 * Determines all series ids of the test set.
	 */
	private SetMultimap<Integer, String> determineTestData() {
		if (testLoader == null) {
			return HashMultimap.create();
		} else {
			return testLoader.getAllSeriesIDs();
		}

	}

	/**
	 * Determines the series ids of the training data selected by the quality
	 * and content flags.
	 */
	private Set<String> determineTrainingData() {
		// Without training data there is nothing to select, so an empty set of series ids is
		// returned.
		if (this.trainingLoader == null) {
			return new HashSet<>();
		}
		Set<Instance> data = Sets.newHashSet();

		if (this.perfectData) {
			data.addAll(this.trainingLoader.getPerfectData());
		}
		if (this.sufficientData) {
			data.addAll(this.trainingLoader.getSufficientData());
		}
		if (this.falseData) {
			data.addAll(this.trainingLoader.getFalseData());
		}
		Set<Instance> tmp = Sets.newHashSet();
		if (this.dataContainingLandmarks) {
			tmp.addAll(this.trainingLoader.getDataWithLandmarks());
		}
		if (this.dataContainingMeshes) {
			tmp.addAll(this.trainingLoader.getDataWithMeshes());
		}
		if (this.dataContainingContainment) {
			tmp.addAll(this.trainingLoader.getDataWithContainment());
		}
		if (this.dataContainingIntersections) {
			tmp.addAll(this.trainingLoader.getDataWithIntersection());
		}
		// The content flags narrow the quality selection: when any content flag is set, only
		// instances that are both of a selected quality and of a selected content remain. With no
		// content flag set, the quality selection stands as is, and with no quality flag set the
		// result is empty.
		if (tmp != null && !tmp.isEmpty()) {
			data.retainAll(tmp);
			tmp.clear();
			tmp = null;
		}
		Set<String> seriesIds = this.trainingLoader.getSeriesIDs(data);
		data.clear();
		data = null;
		return seriesIds;
	}

	public FuzzyLogic getFuzzyLogic() {
		return fuzzyLogic;
	}

	public Instances getInstances() {
		return instances;
	}

	public MembershipLearning getMembershipLearning() {
		return membershipLearning;
	}

	/**
	 * Gets whether the training data was containing containment as attribute
	 * 
	 * @return <code>true</code>, if is data containing containment
	 */
	public boolean isDataContainingContainment() {
		return dataContainingContainment;
	}

	/**
	 * Gets whether the training data was containing insterections as attribute
	 * 
	 * @return <code>true</code>, if is data containing insterections
	 */
	public boolean isDataContainingIntersections() {
		return dataContainingIntersections;
	}

	/**
	 * Gets whether the training data was containing landmarks as attribute
	 * 
	 * @return <code>true</code>, if is data containing landmarks
	 */
	public boolean isDataContainingLandmarks() {
		return dataContainingLandmarks;
	}

	/**
	 * Gets whether the training data was containing meshes as attribute
	 * 
	 * @return <code>true</code>, if is data containing meshes
	 */
	public boolean isDataContainingMeshes() {
		return dataContainingMeshes;
	}

	public boolean isFalseData() {
		return falseData;
	}

	public boolean isPerfectData() {
		return perfectData;
	}

	public boolean isSufficientData() {
		return sufficientData;
	}

	/**
	 * Load the {@link Properties} file with the given abstract path name and
	 * apply the influence of the file.
	 * 
	 * @param f
	 *            the extraction configuration file
	 */
	public void loadExtractionConfig(final File f) {
		this.properties = new Properties();
		this.extractionConfigFile = f;
		try {
			this.properties.load(new FileInputStream(f));
		} catch (FileNotFoundException e) {
			logger.error("Didn't find the property file: " + f.getPath(), e);
		} catch (IOException e) {
			logger.error("Could not read the property file: " + f.getPath(), e);
		}
		// The property mappings are reloaded together with each new extraction configuration.
		this.propertyMappings = new Properties();
		try {
			this.propertyMappings.load(new FileInputStream(SRDBConfig.getInstance().getPropertyMappingsFile()));
		} catch (FileNotFoundException e) {
			logger.error("Didn't find the property file: " + SRDBConfig.getInstance().getPropertyMappingsFile(), e);
		} catch (IOException e) {
			logger.error("Could not read the property file: " + SRDBConfig.getInstance().getPropertyMappingsFile(), e);
		}
	}

	public void mergeInstances() {
		// Merging needs derived instances from a previous derive step, and it also needs an atlas
		// loaded by extraction or by opening a model.
		if (derivedInstances == null) {
			logger.info("No derived instances present");
			return;
		}
		if (atlas == null) {
			logger.info("No atlas loaded");
			return;
		}
		// The merged set replaces the derived instances and becomes the atlas's own data.
		derivedInstances = atlas.mergeInstances(derivedInstances);
		atlas.setInstances(derivedInstances);
	}

	/**
	 * Open an old model that has been saved before.
	 * 
	 * @param f
	 *            the arff file of the model
	 */
	public void openModel(final File f) {
		try {
			// A model that loads successfully replaces both the instances and the atlas; on
			// failure both keep their previous values.
			final ArffLoader.ArffReader reader = new ArffLoader.ArffReader(new FileReader(f));
			this.instances = reader.getData();
			this.atlas = new Atlas(this.instances, membershipLearning);
		} catch (FileNotFoundException e) {
			logger.error("Instance file not found", e);
		} catch (IOException e) {
			logger.error("Instance file not readable", e);
		}
	}

	/**
	 * Load a new data set from the given {@link File} object and use it for the
	 * test phase ( A {@link DataLoader} is used to load the file).
	 * 
	 * @param f
	 *            the file
	 */
	public void openTestData(final File f) {
		try {
			// If loading fails, the test loader is cleared so that later steps treat the test set
			// as absent.
			this.testLoader = DataLoader.getDataLoader(f);
		} catch (IOException e) {
			logger.error(e);
			this.testLoader = null;
		}
	}

	/**
	 * Load a new data set from the given {@link File} object and use it for the
	 * training phase ( A {@link DataLoader} is used to load the file).
	 * 
	 * @param f
	 *            the file
	 */
	public void openTrainingsData(final File f) {
		try {
			this.trainingLoader = DataLoader.getDataLoader(f);
		} catch (IOException e) {
			logger.error(e);
			this.trainingLoader = null;
		}
	}

	private void saveAs(File file, Saver saver, final String postfix, Instances instances) {
		// The suffix is appended only when it is missing, so the same base file yields one arff
		// and one csv file.
		if (!file.getName().endsWith(postfix)) {
			file = new File(file.getAbsolutePath() + postfix);
		}
		// When the given instances are null, nothing is written and only an info message is
		// logged.
		if (instances != null) {
			try {
				saver.setFile(file);
				ConverterUtils.DataSink.write(saver, instances);
			} catch (IOException e) {
				logger.error("Could not write the arff file: " + file.getPath(), e);
			} catch (Exception e) {
				logger.error(e);
			}
		} else {
			logger.info("Please load the properties first");
		}
	}

	public void saveAsOwl(final File f) {
		final Model model = convertToOwl();
		OutputStream out = null;
		try {
			out = new FileOutputStream(f);
			model.writeTo(out);
		} catch (IOException e) {
			logger.error(e);
		} catch (ModelRuntimeException e) {
			logger.error(e);
		} finally {
			// The stream is closed even if writing fails, and the model is closed afterwards in
			// every case.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.error(e);
				}
			}
		}
		model.close();
	}

	/**
	 * Store the model into the given {@link File} object provided.<br/>
	 * The {@link File} in any case will be stored in two formats: csv and
	 * arff.
	 * 
	 * @param file
	 *            the file
	 */
	public void saveModel(final File file) {
		saveAs(file, new ArffSaver(), ".arff", instances);
		saveAs(file, new CSVSaver(), ".csv", instances);
	}

	public void saveInference(final File file) {
		saveAs(file, new ArffSaver(), ".arff", derivedInstances);
		saveAs(file, new CSVSaver(), ".csv", derivedInstances);
	}

	public void saveResults(final File file) {
		saveAs(file, new ArffSaver(), ".arff", results);
		saveAs(file, new CSVSaver(), ".csv", results);
	}

	/**
	 * Sets whether the training data was containing containment as attribute
	 * 
	 * @param dataContainingContainment
	 *            the data containing containment to set
	 */
	public void setDataContainingContainment(boolean dataContainingContainment) {
		this.dataContainingContainment = dataContainingContainment;
	}

	/**
	 * Set whether the training data was containing intersections
	 * 
	 * @param dataContainingIntersections
	 *            the data containing intersections to set
	 */
	public void setDataContainingIntersections(boolean dataContainingIntersections) {
		this.dataContainingIntersections = dataContainingIntersections;
	}

	/**
	 * Set whether the training data was containing landmarks
	 * 
	 * @param dataContainingLandmarks
	 *            the data containing landmarks to set
	 */
	public void setDataContainingLandmarks(boolean dataContainingLandmarks) {
		this.dataContainingLandmarks = dataContainingLandmarks;
	}

	/**
	 * Set whether the training data was containing meshes
	 * 
	 * @param dataContainingMeshes
	 *            the data containing meshes to set
	 */
	public void setDataContainingMeshes(boolean dataContainingMeshes) {
		this.dataContainingMeshes = dataContainingMeshes;
	}

	/**
	 * Sets whether false data should be used in the training phase
	 * 
	 * @param falseData
	 *            whether false data is used
	 */
	public void setFalseData(boolean falseData) {
		this.falseData = falseData;
	}

	public void setFuzzyLogic(FuzzyLogic fuzzyLogic) {
		this.fuzzyLogic = fuzzyLogic;
	}

	public void setInstances(Instances instances) {
		this.instances = instances;
	}

	public void setMembershipLearning(MembershipLearning membershipLearning) {
		this.membershipLearning = membershipLearning;
	}

	/**
	 * Sets whether perfect data should be used in the training phase
	 * 
	 * @param perfectData
	 *            whether perfect data is used
	 */
	public void setPerfectData(boolean perfectData) {
		this.perfectData = perfectData;
	}

	/**
	 * Sets whether sufficient data should be used in the training phase
	 * 
	 * @param sufficientData
	 *            whether sufficient data is used
	 */
	public void setSufficientData(boolean sufficientData) {
		this.sufficientData = sufficientData;
	}

	/**
	 * Start information extract with the given properties and store the
	 * extracted data.
	 */
	public void startExtraction() {
		// Extraction needs a loaded configuration. It replaces the instances and builds a new
		// atlas from them with the current membership learning.
		if (this.properties != null) {
			SRDBExtractor extr = new SRDBExtractor(properties, determineTrainingData());
			this.instances = extr.extract();
			this.atlas = new Atlas(this.instances, membershipLearning);
		} else {
			logger.info("Please load the properties first");
		}
	}

	public void thinOutAttributesinInstances() {
		if (instances != null) {
			for (int i = 0; i < instances.numAttributes(); i++) {
				// An attribute whose every value is missing carries nothing and is dropped; the
				// index is stepped back so the attribute that slides into this slot is checked
				// too.
				if (instances.attributeStats(i).totalCount == instances.attributeStats(i).missingCount) {
					instances.deleteAttributeAt(i--);
				}
			}
		}
		if (derivedInstances != null) {
			for (int i = 0; i < derivedInstances.numAttributes(); i++) {
				if (derivedInstances.attributeStats(i).totalCount == derivedInstances.attributeStats(i).missingCount) {
					derivedInstances.deleteAttributeAt(i--);
				} else if (derivedInstances.attribute(i).isNumeric() && derivedInstances.meanOrMode(i) < .5) {
					derivedInstances.deleteAttributeAt(i--);
				}
			}
		}
	}

	public static void main(String[] args) {
		Instances instances = null;
		try {
			final ArffLoader.ArffReader reader = new ArffLoader.ArffReader(new FileReader("atlas/all-histogram.arff"));
			instances = reader.getData();
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		String[] strings;
		// Attribute names are split into three parts for the relations file and into four parts
		// for the between file.
		for (int i = 0; i < instances.numAttributes(); i++) {
			if (instances.attribute(i).isNumeric()) {
				strings = SRDBUtils.splitAttributeName(instances.attribute(i));
				System.out.println(strings[0] + " " + strings[1] + " " + strings[2] + ", evidence: "
						+ instances.meanOrMode(instances.attribute(i)));
			}
		}
		try {
			final ArffLoader.ArffReader reader = new ArffLoader.ArffReader(new FileReader("atlas/between.arff"));
			instances = reader.getData();
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < instances.numAttributes(); i++) {
			if (instances.attribute(i).isNumeric()) {
				strings = SRDBUtils.splitAttributeName(instances.attribute(i));
				System.out.println(strings[0] + " " + strings[1] + " " + strings[2] + " and " + strings[3] + ", evidence: "
						+ instances.meanOrMode(instances.attribute(i)));
			}
		}
	}
}
