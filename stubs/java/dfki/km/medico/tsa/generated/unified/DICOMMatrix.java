/*
 * Stand-in for the generated vocabulary class of the DICOM image orientation: the direction
 * cosines of the image rows (X) and columns (Y).
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class DICOMMatrix extends VocabularyNode {

	public static final URI RDFS_CLASS = new URIImpl(MDO + "DICOMMatrix");

	public static final URI XXCOORDINATE = new URIImpl(MDO + "xXcoordinate");
	public static final URI XYCOORDINATE = new URIImpl(MDO + "xYcoordinate");
	public static final URI XZCOORDINATE = new URIImpl(MDO + "xZcoordinate");
	public static final URI YXCOORDINATE = new URIImpl(MDO + "yXcoordinate");
	public static final URI YYCOORDINATE = new URIImpl(MDO + "yYcoordinate");
	public static final URI YZCOORDINATE = new URIImpl(MDO + "yZcoordinate");

	DICOMMatrix(Model model, Resource resource) {
		super(model, RDFS_CLASS, resource, false);
	}

	public ClosableIterator<Float> getAllXXcoordinate() {
		return values(XXCOORDINATE, VocabularyNode::toFloat);
	}

	public ClosableIterator<Float> getAllXYcoordinate() {
		return values(XYCOORDINATE, VocabularyNode::toFloat);
	}

	public ClosableIterator<Float> getAllXZcoordinate() {
		return values(XZCOORDINATE, VocabularyNode::toFloat);
	}

	public ClosableIterator<Float> getAllYXcoordinate() {
		return values(YXCOORDINATE, VocabularyNode::toFloat);
	}

	public ClosableIterator<Float> getAllYYcoordinate() {
		return values(YYCOORDINATE, VocabularyNode::toFloat);
	}

	public ClosableIterator<Float> getAllYZcoordinate() {
		return values(YZCOORDINATE, VocabularyNode::toFloat);
	}
}
