/*
 * Stand-in for the generated vocabulary class of a DICOM study.
 */
package dfki.km.medico.tsa.generated.unified;

import java.util.Calendar;

import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class Study extends VocabularyNode {

	public static final URI RDFS_CLASS = new URIImpl(MDO + "Study");

	public static final URI STUDYID = new URIImpl(MDO + "studyID");
	public static final URI ACCESSIONNUMBER = new URIImpl(MDO + "accessionNumber");
	public static final URI STUDYDESCRIPTION = new URIImpl(MDO + "studyDescription");
	/** xsd:dateTime */
	public static final URI STUDYDATE = new URIImpl(MDO + "studyDate");
	/** The patient's age at the study in days, xsd:int. */
	public static final URI AGE = new URIImpl(MDO + "age");
	public static final URI PARTICIPATINGPATIENT = new URIImpl(MDO + "participatingPatient");
	public static final URI CONTAINSSERIES = new URIImpl(MDO + "containsSeries");

	Study(Model model, Resource resource) {
		super(model, RDFS_CLASS, resource, false);
	}

	public ClosableIterator<String> getAllStudyID() {
		return values(STUDYID, VocabularyNode::text);
	}

	public ClosableIterator<String> getAllAccessionNumber() {
		return values(ACCESSIONNUMBER, VocabularyNode::text);
	}

	public ClosableIterator<String> getAllStudyDescription() {
		return values(STUDYDESCRIPTION, VocabularyNode::text);
	}

	public ClosableIterator<Calendar> getAllStudyDate() {
		return values(STUDYDATE, VocabularyNode::toCalendar);
	}
}
