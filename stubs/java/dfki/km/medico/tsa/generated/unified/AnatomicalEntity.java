/*
 * Stand-in for the generated vocabulary class of an anatomical entity named by an image
 * annotation; its rdf:type can be set to the anatomy concept.
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.ontoware.rdf2go.vocabulary.RDF;

public class AnatomicalEntity extends VocabularyNode {

	private static final URI RDFS_CLASS = new URIImpl(MUO + "AnatomicalEntity");

	/** With write set, the resource is typed as an anatomical entity in the model. */
	public AnatomicalEntity(Model model, String uri, boolean write) {
		super(model, RDFS_CLASS, new URIImpl(uri), write);
	}

	/** Replaces every rdf:type of the resource by the given class (an anatomy concept). */
	public void setType(URI type) {
		set(RDF.type, type);
	}
}
