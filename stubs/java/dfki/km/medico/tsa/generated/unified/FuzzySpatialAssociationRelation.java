/*
 * Stand-in for the generated vocabulary class of a fuzzy spatial association between two
 * anatomical entities. The project calls its adders by reflection, by the names in the property
 * mappings file ("add" + capitalised property name): each links one fuzzy relation under an
 * axis or kind of relation.
 */
package dfki.km.medico.tsa.generated.unified;

import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

public class FuzzySpatialAssociationRelation extends VocabularyNode {

	private static final URI RDFS_CLASS = new URIImpl(MSO + "FuzzySpatialAssociationRelation");

	private static final URI XDIRECTION = new URIImpl(MSO + "xDirection");
	private static final URI YDIRECTION = new URIImpl(MSO + "yDirection");
	private static final URI ZDIRECTION = new URIImpl(MSO + "zDirection");
	private static final URI ADJACENCY = new URIImpl(MSO + "adjacency");
	private static final URI CENTRALITY = new URIImpl(MSO + "centrality");
	private static final URI TOPOLOGY = new URIImpl(MSO + "topology");

	/** With write set, the resource is typed as a fuzzy spatial association in the model. */
	public FuzzySpatialAssociationRelation(Model model, URI uri, boolean write) {
		super(model, RDFS_CLASS, uri, write);
	}

	/** Left of, right of. */
	public void addXDirection(FuzzyRelation relation) {
		add(XDIRECTION, relation);
	}

	/** Above of, below of. */
	public void addYDirection(FuzzyRelation relation) {
		add(YDIRECTION, relation);
	}

	/** In front of, behind of. */
	public void addZDirection(FuzzyRelation relation) {
		add(ZDIRECTION, relation);
	}

	/** Adjacency and distance. */
	public void addAdjacency(FuzzyRelation relation) {
		add(ADJACENCY, relation);
	}

	/** Centred along an axis or overall. */
	public void addCentrality(FuzzyRelation relation) {
		add(CENTRALITY, relation);
	}

	/** Inclusion and intersection. */
	public void addTopology(FuzzyRelation relation) {
		add(TOPOLOGY, relation);
	}
}
