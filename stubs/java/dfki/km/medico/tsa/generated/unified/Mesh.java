/*
 * Stand-in for the generated vocabulary class of a volume segment given as a triangle mesh.
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class Mesh extends VolumeSegment {

	private static final URI RDFS_CLASS = new URIImpl(MUO + "Mesh");

	/** With write set, the resource is typed as a mesh in the model. */
	public Mesh(Model model, String uri, boolean write) {
		super(model, RDFS_CLASS, new URIImpl(uri), write);
	}
}
