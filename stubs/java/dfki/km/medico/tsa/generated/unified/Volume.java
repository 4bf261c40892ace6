/*
 * Stand-in for the generated vocabulary class of an image volume: one series, made of
 * components (segments).
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class Volume extends InformationElement {

	public static final URI RDFS_CLASS = new URIImpl(MUO + "Volume");

	/** The bare series instance UID, a plain literal; volume segments use it too. */
	public static final URI SERIESINSTANCEID = new URIImpl(MUO + "seriesInstanceID");
	private static final URI COMPONENT = new URIImpl(MUO + "component");

	/** With write set, the resource is typed as a volume in the model. */
	public Volume(Model model, String uri, boolean write) {
		super(model, RDFS_CLASS, new URIImpl(uri), write);
	}

	/** Replaces the series instance ID. */
	public void setSeriesInstanceID(String seriesInstanceID) {
		set(SERIESINSTANCEID, seriesInstanceID);
	}

	public void addComponent(InformationElement component) {
		add(COMPONENT, component);
	}
}
