/*
 * Stand-in for the generated vocabulary class of a MetaImage (.mhd) file: its header values
 * and the DICOM series, study and patient it holds.
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class MHDFile extends VocabularyNode {

	public static final URI RDFS_CLASS = new URIImpl(MDO + "MHDFile");

	public static final URI NDIMS = new URIImpl(MDO + "nDims");
	public static final URI DIMSIZE = new URIImpl(MDO + "dimSize");
	public static final URI ELEMENTSPACING = new URIImpl(MDO + "elementSpacing");
	public static final URI OFFSET = new URIImpl(MDO + "offset");
	public static final URI TRANSFORMMATRIX = new URIImpl(MDO + "transformMatrix");
	public static final URI ELEMENTTYPE = new URIImpl(MDO + "elementType");
	public static final URI ELEMENTDATAFILE = new URIImpl(MDO + "elementDataFile");
	public static final URI INTENSITYRANGE = new URIImpl(MDO + "intensityRange");
	public static final URI CONTAINSSERIES = new URIImpl(MDO + "containsSeries");
	public static final URI CONTAINSSTUDY = new URIImpl(MDO + "containsStudy");
	public static final URI CONTAINSPATIENT = new URIImpl(MDO + "containsPatient");
	public static final URI IMAGEORIENTATIONPATIENT = new URIImpl(MDO + "imageOrientationPatient");

	MHDFile(Model model, Resource resource) {
		super(model, RDFS_CLASS, resource, false);
	}

	/** A view of the given resource of the model; nothing is written. */
	public static MHDFile getInstance(Model model, Resource resource) {
		return new MHDFile(model, resource);
	}

	/** The resources typed as MHD files in the model. */
	public static ClosableIterator<Resource> getAllInstances(Model model) {
		return instances(model, RDFS_CLASS);
	}

	public ClosableIterator<String> getAllDimSize() {
		return values(DIMSIZE, VocabularyNode::text);
	}

	public ClosableIterator<String> getAllElementSpacing() {
		return values(ELEMENTSPACING, VocabularyNode::text);
	}

	public ClosableIterator<String> getAllOffset() {
		return values(OFFSET, VocabularyNode::text);
	}

	public ClosableIterator<String> getAllIntensityRange() {
		return values(INTENSITYRANGE, VocabularyNode::text);
	}

	public ClosableIterator<String> getAllTransformMatrix() {
		return values(TRANSFORMMATRIX, VocabularyNode::text);
	}

	public ClosableIterator<String> getAllElementDataFile() {
		return values(ELEMENTDATAFILE, VocabularyNode::text);
	}

	public ClosableIterator<String> getAllElementType() {
		return values(ELEMENTTYPE, VocabularyNode::text);
	}

	public ClosableIterator<Study> getAllContainsStudy() {
		return resources(CONTAINSSTUDY, Study::new);
	}

	public ClosableIterator<Series> getAllContainsSeries() {
		return resources(CONTAINSSERIES, Series::new);
	}

	public ClosableIterator<Patient> getAllContainsPatient() {
		return resources(CONTAINSPATIENT, Patient::new);
	}

	public ClosableIterator<DICOMMatrix> getAllImageOrientationPatient() {
		return resources(IMAGEORIENTATIONPATIENT, DICOMMatrix::new);
	}
}
