/*
 * Compares fuzzy directional relations extracted from one image volume against the same relations
 * in a loaded atlas model, and collects one result per matching pair of truth values. loadOwlModel
 * must run first, because owlModel is set only there and is queried for every volume row.
 * checkSpatialRelations gets the volume model (cached on disk or extracted now), selects every
 * non-NaN direction, and for each row runs a bound query on the atlas, which appends to
 * resultList. The store and print methods then read resultList and fill conceptHistogram from
 * results above the threshold.
 */
package dfki.km.medico.srdb.reasoning.spatialConsistency;

import com.thoughtworks.xstream.XStream;

import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;
import dfki.km.medico.srdb.datatypes.volume.infoextraction.ConfigurableRelationExtraction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.exception.ModelRuntimeException;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.QueryResultTable;
import org.ontoware.rdf2go.model.QueryRow;
import org.ontoware.rdf2go.model.node.Node;

import weka.core.Instance;

/**
 * Reads the SPARQL result sets and creates OWL individuals from the Weka instances.
 * Takes the directions as in the SPARQL and looks for the same directions in the
 * OWL individual and compares the truth values. Results whose difference exceeds
 * a fixed threshold (50%) are reported.
 *
 */
public class SpatialConsistencyCheck {

	/**
	 * Compared with a strict greater-than, so a difference of exactly 50 is not reported.
	 */
	private static final int THRESHOLD_PERCENT = 50;
	private static final Logger logger = Logger.getLogger(SpatialConsistencyCheck.class.getCanonicalName());
	private Model owlModel;
	private Properties ieProperties;
	private static final String PREFIXES =
				"PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"+
				"PREFIX mso:<http://ontologies.example/medico/unified/mso#>\n"+
				"PREFIX xsd:<http://www.w3.org/2001/XMLSchema#>\n";
	/**
	 * Grows across every checkSpatialRelations call until resetResultList replaces it.
	 */
	private List<ConformityCheckResult> resultList = new LinkedList<ConformityCheckResult>();
	/**
	 * Counts how often each concept, keyed by its node's toString(), appears as source or
	 * destination in a reported result.
	 */
	private Map<String,Integer> conceptHistogram = new HashMap<String,Integer>();
	
	public SpatialConsistencyCheck() throws FileNotFoundException, IOException {
		ieProperties = new Properties();
		// The properties are passed to each ConfigurableRelationExtraction built in
		// getVolumeAsOWL.
		ieProperties.load(new FileInputStream("src/main/resources/IEProperties/directions.properties"));
	}
	
	/**
	 * Also feeds the histogram, so calling this twice on the same results counts each concept
	 * twice; each reported result is written as one line.
	 */
	public void storeResultsAboveThreshold(BufferedWriter out) throws IOException {
		for (ConformityCheckResult ccr : resultList) {
			if (ccr.getDifferenceAbsolutePercent()>THRESHOLD_PERCENT) {
				addToHistogram(ccr.getSource());
				addToHistogram(ccr.getDest());
				out.write(ccr.toString());
				out.write("\n");
			}
		}
	}
	
	public void storeResultsToXML(FileOutputStream fs) {
		XStream xs = new XStream();
		try {
			// The whole list is written, not only results above the threshold; the stream is
			// closed only when writing succeeds.
			xs.toXML(this.resultList, fs);
			fs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void printHistogram() {
		// HashMap order, so lines come out in no fixed order; each line is the count, a tab, then
		// the concept.
		for (String key : conceptHistogram.keySet()) {
			System.out.println(conceptHistogram.get(key) + "\t" + key);
		}
	}
	
	private void addToHistogram(Node concept) {
		if (conceptHistogram.containsKey(concept.toString())) {
			int counter = conceptHistogram.get(concept.toString());
			conceptHistogram.put(concept.toString(),counter+1);
		} else {
			conceptHistogram.put(concept.toString(), 1);
		}
	}
	
	/**
	 * Volumes that yield no model are logged and skipped, leaving resultList unchanged.
	 */
	public void checkSpatialRelations(String volumeId) {
		Model m = getVolumeAsOWL(volumeId);
		if (m==null) {
			logger.warn("Could not create OWL instances for volume " + volumeId);
			return;
		}
		String query = PREFIXES + "SELECT ?source ?axisPred ?term ?truth ?dest " +
								"WHERE {\n" +
								"?source mso:location ?inst .\n"+
								"?inst rdf:type mso:FuzzySpatialAssociationRelation .\n"+
								"?inst ?axisPred ?directionInst .\n"+
								"?directionInst rdf:type mso:SimpleFuzzyRelation .\n"+
								"?directionInst mso:term ?term .\n"+
								"?directionInst mso:truthValue ?truth .\n"+
								"?inst mso:relatedObject ?dest .\n"+
								"FILTER ( ?truth != 'NaN'^^xsd:float ) \n" +
								"}"; 
		logger.debug("Executing query: " + query);
		QueryResultTable result = m.sparqlSelect(query);
		ClosableIterator<QueryRow> iterator = result.iterator();
		while (iterator.hasNext()) {
			QueryRow row = iterator.next();
			// Each volume row triggers one atlas query.
			lookupInOwlModel( row.getValue("source"),
								row.getValue("axisPred"),
								row.getValue("term"),
								row.getValue("truth"),
								row.getValue("dest")
			);
		}
		iterator.close();
	}
	
	private void lookupInOwlModel(Node source, Node axisPred, Node term, Node truth, Node dest) {
		// Same pattern as the volume query, but source, axis predicate, term and destination are
		// fixed to the row's nodes, so only the atlas truth value is selected.
		String query = PREFIXES +"SELECT ?truth WHERE {\n"+
						source.toSPARQL() + " mso:location ?inst .\n"+
						"?inst rdf:type mso:FuzzySpatialAssociationRelation .\n"+
						"?inst "+axisPred.toSPARQL()+" ?directionInst .\n"+
						"?directionInst rdf:type mso:SimpleFuzzyRelation .\n"+
						"?directionInst mso:term "+term.toSPARQL()+" .\n"+
						"?directionInst mso:truthValue ?truth .\n"+
						"?inst mso:relatedObject "+dest.toSPARQL()+".\n"+
					"}"; 
		QueryResultTable result = owlModel.sparqlSelect(query);
		ClosableIterator<QueryRow> iterator = result.iterator();
		// No atlas match adds nothing; several matches add one result each, all sharing the
		// volume's truth value.
		while (iterator.hasNext()) {
			QueryRow row = iterator.next();
			// The atlas truth literal is parsed as a float; a non-numeric literal throws
			// NumberFormatException.
			ConformityCheckResult ccr = new ConformityCheckResult(source, axisPred, term, truth, dest, Float.parseFloat(row.getValue("truth").asDatatypeLiteral().getValue()));
			resultList.add(ccr);
		}
		iterator.close();
	}

	public void loadOwlModel(String atlasFile) {
		loadOwlModel(new File(atlasFile));
	}
	
	public void loadOwlModel(File atlasFile) {
		// A fresh model replaces any earlier atlas; on a read error it is kept open and may be
		// empty or partly filled.
		this.owlModel = RDF2Go.getModelFactory().createModel();
		owlModel.open();
		try {
			owlModel.readFrom(new FileInputStream(atlasFile));
		} catch (ModelRuntimeException e) {
			logger.error("Could not load " + atlasFile);
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			logger.error("Could not load " + atlasFile);
			e.printStackTrace();
		} catch (IOException e) {
			logger.error("Could not load " + atlasFile);
			e.printStackTrace();
		}
	}
	
	public Model getVolumeAsOWL(String volumeId) {
		// For example, "dicom:series:1.2.3" is cached as volume-as-owl/1.2.3.owl.
		String cachedFilename = volumeId.replace("dicom:series:", "")+".owl";
		if (new File("volume-as-owl/"+cachedFilename).exists()) {
			Model m = RDF2Go.getModelFactory().createModel();
			m.open();
			try {
				// Read errors are only printed, so the returned model may be empty or partial.
				m.readFrom(new FileInputStream("volume-as-owl/"+cachedFilename));
			} catch (ModelRuntimeException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return m;
		} else { // Volume has not yet been extracted, so extract it 'on the fly'
			ConfigurableRelationExtraction clustering = new ConfigurableRelationExtraction(ieProperties);
			// A null instance means extraction failed; null is returned and no cache file is
			// written.
			Instance instance = clustering.extract(SRDBVolume.getInstance(volumeId));
			if (instance==null) {
				logger.warn("Could not create Weka instance for " + volumeId);
				return null;
			}
			Model m = clustering.asUnifiedObject(instance);
			try {
				// Caches the extracted model so later calls for this volume read the file instead
				// of extracting again.
				m.writeTo(new FileOutputStream("volume-as-owl/"+cachedFilename));
			} catch (ModelRuntimeException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return m;
		}
	}
	
	/**
	 * Returns the live list; after resetResultList a caller's earlier reference keeps the old
	 * results.
	 */
	public List<ConformityCheckResult> getResultList() {
		return resultList;
	}
	
	public void resetResultList() {
		// Only results are cleared; conceptHistogram keeps its counts.
		resultList = new LinkedList<ConformityCheckResult>();
	}
}
