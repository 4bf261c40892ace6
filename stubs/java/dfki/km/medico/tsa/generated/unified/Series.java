/*
 * Stand-in for the generated vocabulary class of a DICOM series.
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class Series extends VocabularyNode {

	public static final URI RDFS_CLASS = new URIImpl(MDO + "Series");

	public static final URI SERIESINSTANCEID = new URIImpl(MDO + "seriesInstanceID");
	public static final URI MODALITY = new URIImpl(MDO + "modality");
	public static final URI PROTOCOLNAME = new URIImpl(MDO + "protocolName");
	public static final URI BODYPARTEXAMINED = new URIImpl(MDO + "bodyPartExamined");
	public static final URI CONTAINEDINSTUDY = new URIImpl(MDO + "containedInStudy");

	Series(Model model, Resource resource) {
		super(model, RDFS_CLASS, resource, false);
	}

	public ClosableIterator<String> getAllSeriesInstanceID() {
		return values(SERIESINSTANCEID, VocabularyNode::text);
	}

	public ClosableIterator<String> getAllModality() {
		return values(MODALITY, VocabularyNode::text);
	}
}
