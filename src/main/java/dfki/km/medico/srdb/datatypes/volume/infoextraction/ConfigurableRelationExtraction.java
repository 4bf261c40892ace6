/*
 * Turns a volume's pairwise spatial measures into a Weka instance of fuzzy membership values, and
 * can turn such an instance back into an RDF model of fuzzy spatial relations. A Properties object
 * maps membership function class names to measure class names; initRelations loads these pairs
 * into the inherited memberships multimap, and initAttributeList then builds one attribute per
 * entity pair and function. extract fills attributes in the same nested order (measure class,
 * function class, row i, column j), so its running index k has to line up with the list built at
 * construction. asUnifiedObject reads the pair attribute names back to rebuild subject, relation
 * and object.
 */
package dfki.km.medico.srdb.datatypes.volume.infoextraction;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.MembershipFunction;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.config.SRDBRegistry;
import dfki.km.medico.srdb.datatypes.measures.Measure;
import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;
import dfki.km.medico.srdb.util.SynchronizedDenseInstance;
import dfki.km.medico.tsa.generated.unified.FuzzyRelation;
import dfki.km.medico.tsa.generated.unified.FuzzySpatialAssociationRelation;
import dfki.km.medico.tsa.generated.unified.SimpleFuzzyRelation;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;

public class ConfigurableRelationExtraction extends
		AbstractInformationExtraction {

	private static final Logger logger = Logger
			.getLogger(ConfigurableRelationExtraction.class);
	protected Properties properties;

	/**
	 * The order matters: initAttributeList walks the memberships multimap, so initRelations must
	 * fill it first or only the meta attributes are created.
	 */
	public ConfigurableRelationExtraction(Properties properties) {
		super();
		this.properties = properties;
		initRelations();
		initAttributeList();
	}

	/**
	 * Only numeric attributes whose names split into several parts are turned into relations, so
	 * the string meta attributes are skipped. Returns null if the property mappings file cannot be
	 * read.
	 */
	public Model asUnifiedObject(Instance instance){
		Map<String, String> uriMapping = SRDBRegistry.getInstance().getSrdbEndpoint().getAllAnatomicalEntityTypesMap();
		String[] splits = null;
		Model model = RDF2Go.getModelFactory().createModel();
		model.open();
		Properties propertyMappings = new Properties();
		try {
			propertyMappings.load(new FileInputStream(SRDBConfig.getInstance().getPropertyMappingsFile()));
			
			FuzzySpatialAssociationRelation relations = null;
			SimpleFuzzyRelation relation=null;
			Float value = null;
			String property = null;
			
			for(int i=0;i<instance.numAttributes();i++){
				if(attributeList.get(i).isNumeric()){
					// String.split treats the separator as a regular expression, and the parts
					// follow the getPair layout: source entity, relation name, target entity.
					splits = attributeList.get(i).name().split(SRDBConfig.getInstance().getAttributeSeparator());
					value = new Float(instance.value(attributeList.get(i)));
					if(splits.length>1){
						relations = new FuzzySpatialAssociationRelation(model, new URIImpl("http://ontology.example/medico/unified/mso#" + splits[0] + splits[2]), true);
						relation = new SimpleFuzzyRelation(model, new URIImpl("http://ontology.example/medico/unified/mso#" + splits[0] + splits[1] + splits[2]), true);
						
						// For a name like Liver, LeftOfMembership, Spleen, the term added becomes
						// "LeftOf" and is also the key looked up in the mappings file.
						splits[1] = splits[1].replace("Membership", "");
						relation.addTerm(splits[1]);
						relation.addTruthValue(value);
						
						property =  propertyMappings.getProperty(splits[1]);
						// The mapped property name becomes an adder method name, e.g. "leftOf"
						// gives "addLeftOf", which is found by reflection with a FuzzyRelation
						// parameter.
						property = new StringBuilder("add").append(Character.toUpperCase(property.charAt(0))).append(
								property.substring(1)).toString();
						try {
							Method method = relations.getClass().getMethod(property,FuzzyRelation.class);
							method.invoke(relations, relation);
						} catch (SecurityException e) {
							logger.error(e);
							// Any reflection failure logs and skips this attribute, so no
							// statements are added for it.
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
						URI relatedObject = new URIImpl(SRDBConfig.getInstance().getRelatedObjectProperty());
						URI location = new URIImpl(SRDBConfig.getInstance().getLocationProperty());

						// Links the relation node to the target entity through the related-object
						// property, and the source entity to the relation node through the
						// location property, with entity URIs taken from the registry map.
						model.addStatement(relations.getResource(),relatedObject, new URIImpl(uriMapping.get(splits[2])));
						model.addStatement(new URIImpl(uriMapping.get(splits[0])), location, relations.getResource());
						
						
					}
				}
			}
		} catch (FileNotFoundException e) {
			logger.error(e);
			return null;
		} catch (IOException e) {
			logger.error(e);
			return null;
		}
		return model;
	}
	
	/**
	 * extracts relations for semantic affordances out of a given series
	 * returns null if just one object is included in the series
	 */
	@Override
	public Instance extract(SRDBVolume volume) {

		// A volume with zero or one entity has no pairs to relate.
		if (volume.getEntities().size() <= 1) {
			return null;
		}

		DenseInstance instance = new SynchronizedDenseInstance(
				attributeList.size());
		int k = 0;
		// The first six slots hold the meta strings, so k continues after them.
		k = addMetaInformation(volume.getVolumeInfo(), instance, k);

		// Membership values are computed on ten worker threads that all write into the same
		// instance, which is why a SynchronizedDenseInstance is used.
		ExecutorService executorService = Executors.newFixedThreadPool(10);
		
		Measure[][] measures = null;

		Measure<?> measureInstance = null;
		MembershipFunction<?> function;
		int j = 0;

		for (Class<Measure<?>> measureClass : memberships.keySet()) {
			try {
				measureInstance = measureClass.newInstance();
			} catch (InstantiationException e1) {
				logger.error(e1);
			} catch (IllegalAccessException e1) {
				logger.error(e1);
			}
			measures = volume.retrieveMeasure(measureClass);
			for (Class<MembershipFunction<?>> member : memberships
					.get(measureClass)) {

				for (int i = 0; i < measures.length; i++) {
					Measure[] measures2 = measures[i];
					// Symmetric measures use only the upper triangle. For three entities that
					// gives pairs (0,1), (0,2), (1,2), i.e. three attributes; asymmetric ones give
					// six.
					if (measureInstance.isSymmetric()) {
						j = i + 1;
					} else {
						j = 0;
					}
					for (; j < measures2.length; j++) {
						if (i != j) { // skip diagonal entries
							Measure<?> measure = measures2[j];
							if (measure == null) {
								// A missing measure still uses up its attribute slot, so k
								// advances below either way.
								instance.setMissing(attributeList.get(k));
							} else {
								try {
									function = member.newInstance();
									MemberhsipRunnable runnable = new MemberhsipRunnable(instance, function, measure, attributeList.get(k));
									executorService.submit(runnable);
								} catch (InstantiationException e) {
									logger.error(e);
								} catch (IllegalAccessException e) {
									logger.error(e);
								}
							}
							k++;
						}
					}
				}
			}

		}
		// No new tasks are accepted after shutdown; the wait lets every submitted runnable write
		// its value before the instance is returned, up to 30 minutes.
		executorService.shutdown();
		try {
			executorService.awaitTermination(30, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			logger.error(e);
		}
		// The count here comes from the measures matrix, while the attribute list was sized from
		// the registry's entity types, so this warning shows when the two disagree.
		if (k != attributeList.size()) {
			logger.warn("something went wrong k: " + k
					+ " length of attributes should be: " + attributeList.size());
		}
		if (Level.DEBUG.equals(logger.getLevel()))
			logger.debug(instance.numValues() + " - " + instance.toString());
		return instance;
	}

	/**
	 * Initializes the list with the allowed relations
	 */
	protected void initRelations() {
		// Each key other than "type" is a membership function class and its value is the measure
		// class. One measure may carry several functions, and a duplicate pair is stored once.
		// Classes that cannot be loaded are logged and skipped.
		for (Object o : properties.keySet()) {
			try {
				if (!o.toString().equals("type")) {
					@SuppressWarnings("unchecked")
					Class<MembershipFunction<?>> membershipClass = (Class<MembershipFunction<?>>) Class
							.forName(o.toString());
					@SuppressWarnings("unchecked")
					Class<Measure<?>> measureClass = (Class<Measure<?>>) Class
							.forName(properties.getProperty(o.toString()));
					memberships.put(measureClass, membershipClass);
				}
			} catch (ClassNotFoundException e) {
				logger.error(e);
			} catch (SecurityException e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Configures logging, loads the directions properties, extracts one series and prints every
	 * attribute with its value.
	 */
	public static void main(String[] args) throws Exception {
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
		Properties p = new Properties();
		p.load(new FileInputStream("src/main/resources/IEProperties/directions.properties"));
		ConfigurableRelationExtraction clustering = new ConfigurableRelationExtraction(p);
		Instance instance = clustering.extract(SRDBVolume.getInstance("dicom:series:1.3.12.2.1107.5.1.4.53004.30000005110700253173400001061"));
		for(Attribute attribute:clustering.getAttributeList()){
			System.out.println(attribute.name() + ": " + instance.value(attribute));
		}
	}

	/**
	 * Returns the given map unchanged, with its type fixed by T.
	 */
	protected static <T> Map<Class<MembershipFunction<T>>, Class<Measure<T>>> makeMap(
			Map<Class<MembershipFunction<T>>, Class<Measure<T>>> map) {
		return map;
	}
}
