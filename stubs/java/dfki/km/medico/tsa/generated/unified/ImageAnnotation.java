/*
 * Stand-in for the generated vocabulary class of an image annotation: who made it and which
 * anatomical entity it names.
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class ImageAnnotation extends VocabularyNode {

	private static final URI RDFS_CLASS = new URIImpl(MUO + "ImageAnnotation");

	private static final URI ANNOTATEDBY = new URIImpl(MUO + "annotatedBy");
	private static final URI ANATOMICALANNOTATION = new URIImpl(MUO + "anatomicalAnnotation");

	/** With write set, the resource is typed as an image annotation in the model. */
	public ImageAnnotation(Model model, String uri, boolean write) {
		super(model, RDFS_CLASS, new URIImpl(uri), write);
	}

	public void addAnnotatedBy(ImageAnnotationGuess annotator) {
		add(ANNOTATEDBY, annotator);
	}

	public void addAnatomicalAnnotation(AnatomicalEntity entity) {
		add(ANATOMICALANNOTATION, entity);
	}
}
