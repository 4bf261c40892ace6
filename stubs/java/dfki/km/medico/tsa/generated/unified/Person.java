/*
 * Stand-in for the generated vocabulary class of a person, who takes the role of a patient.
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class Person extends VocabularyNode {

	public static final URI RDFS_CLASS = new URIImpl(MUO + "Person");

	public static final URI SEX = new URIImpl(MUO + "sex");
	public static final URI ROLE = new URIImpl(MUO + "role");

	Person(Model model, Resource resource) {
		super(model, RDFS_CLASS, resource, false);
	}

	public ClosableIterator<String> getAllSex() {
		return values(SEX, VocabularyNode::text);
	}
}
