package dfki.km.medico.srdb.datatypes.volume.infoextraction;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;

import dfki.km.medico.spatial.relations.quantitative.fuzzy.MembershipFunction;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.config.SRDBRegistry;
import dfki.km.medico.srdb.datatypes.measures.Measure;
import dfki.km.medico.srdb.datatypes.volume.SRDBIMGVolume;
import dfki.km.medico.srdb.util.SRDBUtils;

import java.util.List;

import org.apache.log4j.Logger;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;

/**
 * Base for extractors whose instances start with six meta attributes, followed by one attribute
 * per entity-type pair for each configured measure and membership function pair.
 */
public abstract class AbstractInformationExtraction implements
		InformationExtraction {
	private static final Logger logger = Logger
			.getLogger(AbstractInformationExtraction.class);
	protected List<Attribute> attributeList = Lists.newArrayList();
	/**
	 * Keyed by measure class; each measure maps to a set of membership function classes, so a
	 * duplicate pair is stored once.
	 */
	protected HashMultimap<Class<Measure<?>>, Class<MembershipFunction<?>>> memberships = HashMultimap
			.create();
	protected static final String MERGED = "merged";
	protected static final String INDIVIDUAL = "individual";

	/**
	 * add the meta information to the given instance
	 * @param volumeInfos the volume providing the meta information
	 * @param instance
	 * @param k starting attribute number
	 * @return the next free attribute number
	 */
	protected int addMetaInformation(SRDBIMGVolume volumeInfos,
			DenseInstance instance, int k) {	
		
		// add the patient ID
		addMetaItem(k, volumeInfos.getPatientID(), instance);
		k++;
		
		// add the fileName
		addMetaItem(k, volumeInfos.getFilename(), instance);
		k++;
		
		// add the study ID
		addMetaItem(k, volumeInfos.getStudyID(), instance);
		k++;

		// add the series ID
		addMetaItem(k, volumeInfos.getSeriesID(), instance);
		k++;

		// add the patient sex
		addMetaItem(k, volumeInfos.getPat_sex(), instance);
		k++;

		// add the accession number
		addMetaItem(k, volumeInfos.getAccesionNumber(), instance);
		k++;

		// With k = 0 on entry this returns 6, the first index after the meta block.
		return k;
	}

	/**
	 * initialize the meta information for the given attribute list
	 * @param k starting attribute number
	 * @return the next free attribute number
	 */
	protected int addMetaInformationAttributes(int k) {
		Attribute attr;
		
		// A null value list makes this a string attribute, which is what lets addMetaItem call
		// addStringValue on it.
		attr = new Attribute("PatientID", (List<String>) null, k++);
		attributeList.add(attr);
		
		attr = new Attribute("FileName", (List<String>) null, k++);
		attributeList.add(attr);
		
		attr = new Attribute("StudyID", (List<String>) null, k++);
		attributeList.add(attr);

		attr = SRDBUtils.createSeriesIDAttribute(k++);
		attributeList.add(attr);
		
		attr = new Attribute("Gender", (List<String>) null, k++);
		attributeList.add(attr);
		
		attr = new Attribute("AccessionNumber", (List<String>) null, k++);
		attributeList.add(attr);
		// The order here must match the order in addMetaInformation, since values are written by
		// position.
		return k;
	}

	/**
	 * add one meta item to the attribute list and instance
	 * understands the above defined meta structure
	 * @param k
	 * @param value
	 * @param instance
	 */
	protected void addMetaItem(int k, String value, Instance instance) {
		// The string is registered with the attribute before being set, as a string attribute only
		// accepts values it already knows.
		attributeList.get(k).addStringValue(value);
		instance.setValue(attributeList.get(k), value);
	}
	
	
	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.datatypes.volume.infoextraction.InformationExtraction#getAttributeList()
	 */
	@Override
	public List<Attribute> getAttributeList() {
		// The field is initialised when the object is built, so this branch does not run unless a
		// subclass sets it to null.
		if (attributeList == null) {
			initAttributeList();
		}
		return attributeList;
	}

	/**
	 * Returns for every attribute of this class the index of the attribute with
	 * the same name in the attribute list of the given class, or null if there is none
	 * 
	 * @param ie  the other IE class to match
	 * @return the index mapping
	 */
	public Integer[] getAttributeMappings(AbstractInformationExtraction ie) {
		List<Attribute> attributes, attributes2;
		Attribute attr;
		Integer[] mapping;

		attributes = getAttributeList();
		attributes2 = ie.getAttributeList();
		// A slot stays null when no attribute of the other list has the same name; with duplicate
		// names the first match wins.
		mapping = new Integer[attributes.size()];
		for (int i = 0; i < attributes.size(); i++) {
			mapping[i] = null;
			for (int j = 0; j < attributes2.size(); j++) {
				attr = attributes2.get(j);
				// attributes are matched by name, not by identity
				if (attr.name().equals(attributes.get(i).name())) {
					mapping[i] = new Integer(j);
					break;
				}
			}
		}
		return mapping;
	}

	/**
	 * Creates the attribute name for the relation between two entity types
	 * @param i index of the first entity type
	 * @param j index of the second entity type
	 * @param rel the relation name
	 * @return
	 */
	private String getPair(int i, int j, String rel) {
		List<String> types = SRDBRegistry.getInstance().getSrdbEndpoint().getEntityTypes();
		return new StringBuilder(SRDBUtils.formatEntityString(types
				.get(i))).append(
				SRDBConfig.getInstance().getAttributeSeparator()).append(
				rel).append(
				SRDBConfig.getInstance().getAttributeSeparator()).append(
				SRDBUtils.formatEntityString(types.get(j))).toString();
	}


	/**
	 * Both this method and extract walk the multimap in the same key and value order with the same
	 * loop bounds, so attribute k here lines up with value k there.
	 */
	protected void initAttributeList() {
		int k = 0;
		int j = 0;

		// the first places are reserved for meta information as this is needed in every subclass
		k = addMetaInformationAttributes(0);

		Measure<?> measureInstance = null;
		List<String> types = SRDBRegistry.getInstance().getSrdbEndpoint()
				.getEntityTypes();

		for (Class<Measure<?>> measureclazz : memberships.keySet()) {
			try {
				// If instantiation fails, measureInstance keeps the previous measure or stays
				// null, and isSymmetric below would then throw.
				measureInstance = measureclazz.newInstance();
			} catch (InstantiationException e) {
				logger.error(e);
			} catch (IllegalAccessException e) {
				logger.error(e);
			}
			for (Class<MembershipFunction<?>> clazz : memberships
					.get(measureclazz)) {
				for (int i = 0; i < types.size(); i++) {
					// A symmetric measure yields only pairs with i < j. For example, 3 types give
					// 3 pairs per function when symmetric and 6 when not.
					if (measureInstance.isSymmetric()) {
						j = i + 1;
					} else {
						j = 0;
					}
					for (; j < types.size(); j++) {
						if (i != j) {
							attributeList
									.add(new Attribute(
											getPair(
													i,
													j,
													SRDBUtils
															.formatMembershipClassToString(clazz
																	.toString())),
											k++));
						}
					}
				}
			}
		}
	}

}
