/*
 * Stand-in for the generated vocabulary class of a single DICOM image (one slice file); the
 * project uses only its type and property URIs.
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public final class DicomImage {

	public static final URI RDFS_CLASS = new URIImpl(VocabularyNode.MDO + "DicomImage");

	public static final URI CONTAINEDINSERIES = new URIImpl(VocabularyNode.MDO + "containedInSeries");
	public static final URI ACQUISITIONNUMBER = new URIImpl(VocabularyNode.MDO + "acquisitionNumber");

	private DicomImage() {
	}
}
