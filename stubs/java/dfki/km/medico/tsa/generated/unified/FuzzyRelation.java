/*
 * Stand-in for the generated vocabulary class of a fuzzy relation: the common type of the
 * values that a fuzzy spatial association holds along its axes.
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;

public abstract class FuzzyRelation extends VocabularyNode {

	FuzzyRelation(Model model, URI classURI, Resource resource, boolean write) {
		super(model, classURI, resource, write);
	}
}
