/*
 * Stand-in for the generated vocabulary class of an information element: the common type of
 * the parts of an image volume.
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;

public abstract class InformationElement extends VocabularyNode {

	InformationElement(Model model, URI classURI, Resource resource, boolean write) {
		super(model, classURI, resource, write);
	}
}
