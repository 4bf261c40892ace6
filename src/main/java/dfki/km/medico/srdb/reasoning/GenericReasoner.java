package dfki.km.medico.srdb.reasoning;

import de.dfki.km.explanation.qpl.factory.QPLFactory;
import de.dfki.km.explanation.qpl.rmi.QPLConnector;
import de.dfki.km.explanation.qpl.rmi.QPLService;
import de.dfki.km.explanation.qpl.util.QPLConfig;
import de.dfki.km.explanation.qpl.util.QPLNSMap;
import de.dfki.km.j2p.Solution;
import de.dfki.km.j2p.builder.CompoundBuilder;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.evaluation.utils.SRDBRDFRepository;
import dfki.km.medico.srdb.gui.shared.GuiCommons;
import dfki.km.medico.tsa.generated.unified.Person;
import dfki.km.medico.tsa.generated.unified.Series;
import dfki.km.medico.tsa.generated.unified.Study;

import java.io.File;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.model.QueryResultTable;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.perf4j.StopWatch;
import org.perf4j.log4j.Log4JStopWatch;

/**
 * The GenericReasoner is the facade for the determination of metadata values
 * from the metadata on the one hand and the SpatialRegions on the other hand.
 * It maps the result to a unified semantic for further evaluations. 
 *
 */
public class GenericReasoner {

	/**
	 * Uses the canonical class name as the logger category.
	 */
	private static final Logger logger = Logger.getLogger(GenericReasoner.class.getCanonicalName());
	
	private SRDBEndpoint endpoint = new SRDBEndpoint();
	
	private QPLService service;

	private static GenericReasoner instance = null;

	/**
	 * Lazily creates one shared instance; the check is not synchronized, so concurrent first calls
	 * may each build one.
	 */
	public static GenericReasoner getInstance() {
		if (instance == null)
			instance = new GenericReasoner();		
		return instance;
	}
	
	/**
	 * A failed connection is only logged, leaving the service null, so later QPL queries throw a
	 * NullPointerException.
	 */
	protected GenericReasoner() {
	  
		try {
			service = QPLConnector.getQPLService(QPLConfig
					.load(new File("src/main/resources/config/qpl.xml")));
		}
		catch (Exception ex) {
			ex.printStackTrace();
			logger.fatal("Could not connect to the XSB-QPL2 server!");
		}

		// Registers the fma prefix so QPL terms can use the short namespace for the anatomy
		// ontology.
		QPLNSMap.getInstance().put("fma",
				"http://bioontology.org/projects/ontologies/fma/fmaOwlDlComponent_2_0#");
	}
	
	/**
	 * Computes the gender of the captured image content. For this purpose,
	 * all segmented objects within the volumeId series are annotated to the
	 * Spatial Repository and their anatomy properties are analyzed. 
	 * 
	 * @param volumeId - the series of interest to determine the captured gender
	 * @return M for male, F for female, C for contradiction and U for unspecified
	 * gender information
	 * @throws RemoteException
	 */
	public String getGenderFromImageContent(String volumeId) throws RemoteException {
		final StopWatch watch = new Log4JStopWatch(
				"GenericReasoner.getGenderFromImageContent");
		// Each entity's per-entity verdict is collected in a set, so only distinct verdicts count;
		// "contradiction" and "unspecified" entries are ignored by the checks below.
		List<SpatialEntity> allEntities = endpoint.getAll(null, volumeId);
		Set<String> results = new TreeSet<String>();
		for (SpatialEntity se: allEntities) {
			String gender = checkGender(se.getAnatomicalEntity());
			logger.debug(GuiCommons.getAnatomicalEntityWithoutNamespace(se) + " => " + gender);
			results.add(gender);
		}
		watch.stop();
		// For example verdicts {male, unspecified} give "M", {male, female} give "C", and an empty
		// series gives "U".
		if (results.contains("male") && !results.contains("female")) {
			return "M";
		}
		else if (results.contains("female") && !results.contains("male")) {
			return "F";
		}
		else if (results.contains("female") && results.contains("male")) {
			return "C";
		}
		return "U";
	}

	/**
	 * Returns the gender information from the metadata specification.
	 * 
	 * @param volumeId - the series of interest to determine captured gender
	 * @return the gender value of the metadata or error
	 */
	public String getGenderFromMetadata(String volumeId) {
		final StopWatch watch = new Log4JStopWatch(
				"GenericReasoner.getGenderFromMetadata");
		// Follows series to study to patient, then to the person holding that patient role, and
		// reads the person's sex.
		String query = "SELECT ?gender WHERE {"
			+ new URIImpl(volumeId).toSPARQL()
			+ " " + Series.CONTAINEDINSTUDY.toSPARQL() + " ?study .\n"
			+ "?study " + Study.PARTICIPATINGPATIENT.toSPARQL() + " ?patient .\n"
			+ "?person " + Person.ROLE.toSPARQL() + " ?patient .\n"
			+ "?person " + Person.SEX.toSPARQL() + " ?gender . }";
		
		QueryResultTable result = SRDBRDFRepository.initModelSet().sparqlSelect(query);
		String gender = "error";
		
		// Only the first row is used when several persons match; with no row the result stays
		// "error".
		if (result.iterator().hasNext()) {
			gender = result.iterator().next().getLiteralValue("gender"); 
		}
		else {
			logger.warn("Could not resolve gender for " + volumeId);
		}
		watch.stop();
		return gender;
	}
	
	/**
	 * Uses the QPL rules to determine the gender of an anatomy entity.
	 * 
	 * @param anatomicalConceptUri - the entity to check for match with female or male
	 * @return "male", "female", "contradiction" or "unspecified"
	 * @throws RemoteException
	 */
	public String checkGender(String anatomicalConceptUri) throws RemoteException {
		logger.debug("checking '" + anatomicalConceptUri + "'");
		final StopWatch watch = new Log4JStopWatch("GenericReasoner.checkGender");
		
		Set<String> results = new TreeSet<String>();
		// Asks the QPL rule has_gender with the concept URI bound and X free, collecting every
		// distinct binding of X.
		CompoundBuilder cb = new CompoundBuilder("has_gender");
		cb.addTerm(QPLFactory.getInstance().getURITerm(new URIImpl(anatomicalConceptUri)));
		cb.addVariable("X");
		List<Solution> solutions = service.allSolutions(cb.build());
		for (Solution s: solutions) {
			logger.debug(anatomicalConceptUri +  " => " + s.getValueAsTerm("X").toString());
			results.add(s.getValueAsTerm("X").toString());
		}
		watch.stop();
		// Same decision as for the whole series: one of male or female wins, both gives
		// "contradiction", neither gives "unspecified".
		if (results.contains("male") && !results.contains("female")) {
			return "male";
		}
		else if (results.contains("female") && !results.contains("male")) {
			return "female";
		}
		else if (results.contains("female") && results.contains("male")) {
			return "contradiction";
		}
		return "unspecified";
	}
	

	/**
	 * Rough classification of captured body regions for each evidence 
	 * found in the segmented image content.
	 * 
	 * @param volumeId - the series of interest
	 * @return set of body regions
	 * @throws RemoteException
	 */
	public Set<String> getBodyRegionFromImageContent(String volumeId) throws RemoteException {
		final StopWatch watch = new Log4JStopWatch(
				"GenericReasoner.getBodyRegionFromImageContent");
		// Unlike gender, body regions are unioned, so a series can report several regions at once.
		List<SpatialEntity> allEntities = endpoint.getAll(null, volumeId);
		Set<String> results = new TreeSet<String>();
		for (SpatialEntity se: allEntities) {
			Set<String> regions = checkBodyRegion(se.getAnatomicalEntity());
			logger.debug(GuiCommons.getAnatomicalEntityWithoutNamespace(se) + " => " + regions);
			results.addAll(regions);
		}
		watch.stop();
		return results;
		
	}

	/**
	 * Uses the QPL rules to determine the capturing body region for each
	 * segmented image region.
	 * 
	 * @param anatomicalConceptUri - evidence for the probability to be member of a body region
	 * @return set of body regions for the specified anatomy entity
	 * @throws RemoteException
	 */
	public Set<String> checkBodyRegion(String anatomicalConceptUri) throws RemoteException {
		logger.debug("checking '" + anatomicalConceptUri + "'");
		final StopWatch watch = new Log4JStopWatch("GenericReasoner.checkBodyRegion");
		Set<String> results = new TreeSet<String>();
		// Queries the body_region rule and returns every distinct binding of X, possibly none.
		CompoundBuilder cb = new CompoundBuilder("body_region");
		cb.addTerm(QPLFactory.getInstance().getURITerm(new URIImpl(anatomicalConceptUri)));
		cb.addVariable("X");
		List<Solution> solutions = service.allSolutions(cb.build());
		for (Solution s: solutions) {
			logger.debug(anatomicalConceptUri +  " => " + s.getValueAsTerm("X").toString());
			results.add(s.getValueAsTerm("X").toString());
		}
		watch.stop();
		
		return results;
	}
	
	/**
	 * Returns the capturing body region from the metadata specification
	 * 
	 * @param volumeId - the series of interest
	 * @return Metadata value of "BodyPartExamined"
	 */
	public String getBodyRegionFromMetadata(String volumeId) {
		final StopWatch watch = new Log4JStopWatch(
				"GenericReasoner.getBodyRegionFromMetadata");
		String query = "SELECT ?bodyPart WHERE {"
			+ new URIImpl(volumeId).toSPARQL()
			+ " " + Series.BODYPARTEXAMINED.toSPARQL() + " ?bodyPart .}";
		
		QueryResultTable result = SRDBRDFRepository.initModelSet().sparqlSelect(query);
		String bodyPart = "error";
		// Returns the first bodyPart literal, or "error" when the series has none; the warning
		// text says gender but refers to the body part.
		if (result.iterator().hasNext()) {
			bodyPart = result.iterator().next().getLiteralValue("bodyPart"); 
		}
		else {
			logger.warn("Could not resolve gender for " + volumeId);
		}
		watch.stop();
		return bodyPart;
	}
}
