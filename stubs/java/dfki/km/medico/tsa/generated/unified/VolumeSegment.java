/*
 * Stand-in for the generated vocabulary class of a segment of an image volume, which carries
 * the series it was found in and its image annotations.
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public abstract class VolumeSegment extends InformationElement {

	private static final URI ANNOTATION = new URIImpl(MUO + "annotation");

	VolumeSegment(Model model, URI classURI, Resource resource, boolean write) {
		super(model, classURI, resource, write);
	}

	/** Replaces the series instance ID (a plain literal, the bare UID). */
	public void setSeriesInstanceID(String seriesInstanceID) {
		set(Volume.SERIESINSTANCEID, seriesInstanceID);
	}

	public void addAnnotation(ImageAnnotation annotation) {
		add(ANNOTATION, annotation);
	}
}
