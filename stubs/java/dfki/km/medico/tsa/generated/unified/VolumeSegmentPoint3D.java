/*
 * Stand-in for the generated vocabulary class of a volume segment given as a single 3D point
 * (a landmark).
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class VolumeSegmentPoint3D extends VolumeSegment {

	private static final URI RDFS_CLASS = new URIImpl(MUO + "VolumeSegmentPoint3D");

	/** With write set, the resource is typed as a point segment in the model. */
	public VolumeSegmentPoint3D(Model model, String uri, boolean write) {
		super(model, RDFS_CLASS, new URIImpl(uri), write);
	}
}
