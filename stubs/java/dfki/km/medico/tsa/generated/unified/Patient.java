/*
 * Stand-in for the generated vocabulary class of a DICOM patient (the patient role of a person).
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class Patient extends VocabularyNode {

	public static final URI RDFS_CLASS = new URIImpl(MDO + "Patient");

	public static final URI PATIENTID = new URIImpl(MDO + "patientID");
	public static final URI REFERTOPERSON = new URIImpl(MDO + "referToPerson");
	public static final URI PARTICIPATESSTUDIES = new URIImpl(MDO + "participatesStudies");

	Patient(Model model, Resource resource) {
		super(model, RDFS_CLASS, resource, false);
	}

	public ClosableIterator<String> getAllPatientID() {
		return values(PATIENTID, VocabularyNode::text);
	}

	public ClosableIterator<Person> getAllReferToPerson() {
		return resources(REFERTOPERSON, Person::new);
	}
}
