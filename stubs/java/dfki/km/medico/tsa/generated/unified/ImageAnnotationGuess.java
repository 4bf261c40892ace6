/*
 * Stand-in for the generated vocabulary class of an automatic annotator, whose annotations are
 * guesses rather than expert statements.
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class ImageAnnotationGuess extends VocabularyNode {

	private static final URI RDFS_CLASS = new URIImpl(MUO + "ImageAnnotationGuess");

	/** With write set, the resource is typed as an annotation guess in the model. */
	public ImageAnnotationGuess(Model model, String uri, boolean write) {
		super(model, RDFS_CLASS, new URIImpl(uri), write);
	}
}
