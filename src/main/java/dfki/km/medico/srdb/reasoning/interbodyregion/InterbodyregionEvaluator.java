/*
 * Checks, for each labeled volume, whether the vertical directions measured in the volume agree
 * with directions a QPL reasoning service derives from the anatomy ontology. The constructor loads
 * the extraction properties and connects to QPL. setLabeledEvaluationSet must run before
 * startEvaluation, because it fills the ID list and label sets that checkVolume reads. For each
 * volume, getVolumeAsOWL yields an RDF model, a SPARQL query extracts each Aboveof/Belowof
 * truth-value pair, checkBodyRegion asks the service for the ontology direction, and checkVolume
 * writes one tab-separated line of counts.
 */
package dfki.km.medico.srdb.reasoning.interbodyregion;

import de.dfki.km.explanation.qpl.factory.QPLFactory;
import de.dfki.km.explanation.qpl.rmi.QPLConnector;
import de.dfki.km.explanation.qpl.rmi.QPLService;
import de.dfki.km.explanation.qpl.util.QPLConfig;
import de.dfki.km.explanation.qpl.util.QPLNSMap;
import de.dfki.km.j2p.Solution;
import de.dfki.km.j2p.builder.CompoundBuilder;

import dfki.km.medico.srdb.datatypes.volume.SRDBVolume;
import dfki.km.medico.srdb.datatypes.volume.infoextraction.ConfigurableRelationExtraction;
import dfki.km.medico.srdb.datatypes.volume.infoextraction.DataLoader;
import dfki.km.medico.srdb.gui.shared.GuiCommons;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.exception.ModelRuntimeException;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.QueryResultTable;
import org.ontoware.rdf2go.model.QueryRow;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

import weka.core.Instance;

public class InterbodyregionEvaluator {
	private final static Logger logger = Logger
			.getLogger(InterbodyregionEvaluator.class.getCanonicalName());
	
	private static final String PREFIXES = "PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"
		+ "PREFIX mso:<http://ontologies.example/medico/unified/mso#>\n"
		+ "PREFIX xsd:<http://www.w3.org/2001/XMLSchema#>\n";

	/**
	 * Series IDs that DataLoader labels as perfect, sufficient or wrong; they stay null until
	 * setLabeledEvaluationSet runs, and also stay null if its load fails.
	 */
	Set<String> perfectData = null, sufficientData = null, wrongData = null;
	
	/**
	 * The first CSV column of every line in the labeled file, in file order.
	 */
	List<String> volumeIds = null;
	
	private QPLService service;
	
	/**
	 * Settings for ConfigurableRelationExtraction, read from directions.properties.
	 */
	private Properties ieProperties = new Properties();
	
	public InterbodyregionEvaluator() throws Exception {
		ieProperties.load(new FileInputStream("src/main/resources/IEProperties/directions.properties"));
		
		service = QPLConnector.getQPLService(QPLConfig
				.load(new File("src/main/resources/config/qpl.xml")));
		QPLNSMap.getInstance()
				.put("fma",
						"http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#");

	}
	
	public void startEvaluation(FileWriter out) throws IOException {
		for(String volumeId : volumeIds) {
			logger.debug("checking volume " + volumeId);
			checkVolume(volumeId,out);
		}
	}
	
	/**
	 * Writes one line per volume: the ID, a label (p, s, w, or ? if the ID is in no set), then
	 * five counts over the query rows. The counts are rows with a known volume direction, rows
	 * where the ontology gave any direction, rows with both, and, among those, how many agree and
	 * how many differ.
	 */
	private void checkVolume(String volumeId, FileWriter out) throws IOException {
		// skip the CSV header line
		if(volumeId.startsWith("SeriesID")) return;
		
		Model m = getVolumeAsOWL(volumeId);
		// A null model means no Weka instance could be extracted, so this volume gets no output
		// line at all.
		if(m == null) {
			logger.warn("Could not create OWL instances for volume " + volumeId);
			return;
		}

		out.append(volumeId);
		out.append("\t");
		if(perfectData.contains(volumeId)) {
			out.append("p");
		} else if(sufficientData.contains(volumeId)) {
			out.append("s");
		} else if(wrongData.contains(volumeId)) {
			out.append("w");
		} else {
			out.append("?");
		}
		out.append("\t");
		
		
		// Each result row is one spatial relation from source to dest carrying both its Aboveof
		// and its Belowof truth value; the FILTERs drop relations where either value is NaN.
		String query = PREFIXES
			+ "SELECT ?source ?truthAbove ?truthBelow ?dest WHERE {\n"
			  + "?source mso:location ?inst .\n"
			  + "?inst rdf:type mso:FuzzySpatialAssociationRelation .\n"
			  + "?inst mso:relatedObject ?dest .\n"
				+ "?inst mso:yDirection ?directionInstA .\n"
				+ "?directionInstA rdf:type mso:SimpleFuzzyRelation .\n"
				+ "?directionInstA mso:term 'Aboveof' .\n"
				+ "?directionInstA mso:truthValue ?truthAbove .\n"
				+ "?inst mso:yDirection ?directionInstB .\n"
				+ "?directionInstB rdf:type mso:SimpleFuzzyRelation .\n"
				+ "?directionInstB mso:term 'Belowof' .\n"
				+ "?directionInstB mso:truthValue ?truthBelow .\n"
				+ "FILTER ( ?truthAbove != 'NaN'^^xsd:float ) \n"
				+ "FILTER ( ?truthBelow != 'NaN'^^xsd:float ) \n"
		+ "}";
		QueryResultTable result = m.sparqlSelect(query);
		ClosableIterator<QueryRow> iterator = result.iterator();
		
		int directionInVolumeKnown = 0;
		int directionInOntologyKnown = 0;
		int directioninVolumeAndOntologyKnown = 0;
		int directionsEqual = 0;
		int directionsUnEqual = 0;
		
		while(iterator.hasNext()) {
			QueryRow row = iterator.next();
				float truthAbove = Float.parseFloat(row.getValue("truthAbove").asDatatypeLiteral().getValue());
				float truthBelow = Float.parseFloat(row.getValue("truthBelow").asDatatypeLiteral().getValue());
				
				String directionInVolume = "unknown";
				// The larger truth value decides. For example, Aboveof 0.7 and Belowof 0.2 give
				// "above", while equal values leave "unknown".
				if (truthAbove < truthBelow) {
					directionInVolume = "below";
				} else if (truthAbove > truthBelow) {
					directionInVolume = "above";
				}

				// Makes one remote QPL call per row; an empty set means the ontology holds no
				// direction for this pair.
				Set<String> directionInOntology = checkBodyRegion(row.getValue("source").toString(),row.getValue("dest").toString());
				
				if(!directionInVolume.equals("unknown")) {
					directionInVolumeKnown++;
				}
				if(directionInOntology.size() > 0) {
					directionInOntologyKnown++;					
				}
				if(!directionInVolume.equals("unknown") && directionInOntology.size() > 0) {
					directioninVolumeAndOntologyKnown++;
				}
				if(!directionInVolume.equals("unknown") && directionInOntology.size() > 0) {
					// Only the first element of the sorted set is compared, so if the ontology
					// returns both "above" and "below", "above" is used. A match requires the
					// term's string form to equal the volume direction exactly.
					String directionOntolgy = directionInOntology.iterator().next();
					if(directionOntolgy.equals(directionInVolume)) {
						directionsEqual++;
					} else {
						directionsUnEqual++;
						// Logs each mismatch with the namespace stripped from both entity names,
						// plus the truth-value gap, e.g. 0.5 for 0.7 versus 0.2.
						logger.debug(
								GuiCommons.getAnatomicalEntityWithoutNamespace(row.getValue("source").toString())
								+ "\t"
								+ GuiCommons.getAnatomicalEntityWithoutNamespace(row.getValue("dest").toString())
								+ "\t"
								+ directionInVolume
								+ "\t"
								+ directionInOntology
								+ "\t"
								+ Math.abs(truthAbove - truthBelow)
						);
					}
				}
		}
		iterator.close();
		out.append(directionInVolumeKnown + "");
		out.append("\t");
		out.append(directionInOntologyKnown + "");
		out.append("\t");
		out.append(directioninVolumeAndOntologyKnown + "");
		out.append("\t");
		out.append(directionsEqual + "");
		out.append("\t");
		out.append(directionsUnEqual + "");
		out.append("\n");
		
		// Flushing after each volume puts every finished line into the file before the next volume
		// is processed.
		out.flush();
	}
	
	/**
	 * Reads the labeled CSV twice: once through DataLoader to build the three label sets, and once
	 * line by line to build the ID list. An empty ID list stops the program with exit code 1.
	 */
	public void setLabeledEvaluationSet(String fileName) {
		try {
			DataLoader dl = DataLoader.getDataLoader(new File(fileName));
			perfectData = dl.getSeriesIDs(dl.getPerfectData());
			sufficientData = dl.getSeriesIDs(dl.getSufficientData());
			wrongData = dl.getSeriesIDs(dl.getFalseData());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		volumeIds = new ArrayList<String>();
		BufferedReader input;
		try {
			input = new BufferedReader(new FileReader(new File(fileName)));
			String line = null;
			while (( line = input.readLine()) != null){
				String[] parts = line.split(",");
				volumeIds.add(parts[0]);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(volumeIds.size() == 0) {
			logger.error("Could not read training example list from " + fileName);
			System.exit(1);
		}
	}
	
	/**
	 * Returns the volume as an RDF model, cached as an .owl file in volume-as-owl/ and named after
	 * the ID with any dicom:series: prefix removed. A cached file is read and its model returned
	 * even if reading fails. Otherwise the relation extraction runs, and its model is written to
	 * the cache and returned even if the write fails.
	 */
	public Model getVolumeAsOWL(String volumeId) {
		String cachedFilename = volumeId.replace("dicom:series:", "") + ".owl";
		if(new File("volume-as-owl/" + cachedFilename).exists()) {
			Model m = RDF2Go.getModelFactory().createModel();
			m.open();
			try {
				m.readFrom(new FileInputStream("volume-as-owl/" + cachedFilename));
			} catch (ModelRuntimeException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return m;
		}
		ConfigurableRelationExtraction clustering = new ConfigurableRelationExtraction(ieProperties);
		// The extraction looks up the volume with dicom:series: prepended to the ID.
		Instance instance = clustering.extract(SRDBVolume.getInstance("dicom:series:" + volumeId));
		if(instance == null) {
			logger.warn("Could not create Weka instance for " + volumeId);
			return null;
		}
		Model m = clustering.asUnifiedObject(instance);
		try {
			m.writeTo(new FileOutputStream("volume-as-owl/" + cachedFilename));
		} catch (ModelRuntimeException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return m;
	}
	
	/**
	 * Calculates inter body region for the given concepts.
	 * 
	 * @param concept1
	 *            one web address for an anatomy concept
	 * @param concept2
	 *            another web address for an anatomy concept
	 * @return the inter body region between the two given concepts (e.g. how would
	 *         one concept be located from the point of view of the other)
	 * @throws RemoteException
	 */
	public Set<String> checkBodyRegion(String concept1, String concept2)
			throws RemoteException {

		// Collects the X bindings of the query direction(concept1, concept2, X) into a sorted,
		// duplicate-free set, which is empty when the service finds no solution.
		Set<String> results = new TreeSet<String>();

		CompoundBuilder cb = new CompoundBuilder("direction"); //$NON-NLS-1$

		cb
				.addTerm(QPLFactory.getInstance()
						.getURITerm(new URIImpl(concept1)));
		cb
				.addTerm(QPLFactory.getInstance()
						.getURITerm(new URIImpl(concept2)));

		cb.addVariable("X"); //$NON-NLS-1$

		List<Solution> solutions = service.allSolutions(cb.build());

		for (Solution s : solutions) {
			results.add(s.getValueAsTerm("X").toString()); //$NON-NLS-1$
		}
		return results;
	}
	
	
	/**
	 * Configures logging, then runs the steps in their required order: connect, load the labels,
	 * then evaluate every volume into the output file.
	 */
	public static void main(String[] args) throws Exception {
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
		InterbodyregionEvaluator ibre = new InterbodyregionEvaluator();
		ibre.setLabeledEvaluationSet("src/main/resources/trainingdata/manual-inspection-2010-04-12-only-annotated+header.csv");
		FileWriter out = new FileWriter(new File("crossvalidation/interbodyregioneval.txt"));
		ibre.startEvaluation(out);
	}
}
