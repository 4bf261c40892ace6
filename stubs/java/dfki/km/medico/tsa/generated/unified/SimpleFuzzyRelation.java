/*
 * Stand-in for the generated vocabulary class of a simple fuzzy relation: a relation term
 * (such as "Aboveof", a plain literal) with its truth value (xsd:float).
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class SimpleFuzzyRelation extends FuzzyRelation {

	private static final URI RDFS_CLASS = new URIImpl(MSO + "SimpleFuzzyRelation");

	private static final URI TERM = new URIImpl(MSO + "term");
	private static final URI TRUTHVALUE = new URIImpl(MSO + "truthValue");

	/** With write set, the resource is typed as a simple fuzzy relation in the model. */
	public SimpleFuzzyRelation(Model model, URI uri, boolean write) {
		super(model, RDFS_CLASS, uri, write);
	}

	public void addTerm(String term) {
		add(TERM, term);
	}

	public void addTruthValue(Float truthValue) {
		add(TRUTHVALUE, truthValue);
	}
}
