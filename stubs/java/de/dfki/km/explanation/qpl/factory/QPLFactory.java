// Stand-in for de.dfki.km.explanation.qpl.factory.QPLFactory of the Prolog reasoning client:
// makes Prolog terms for RDF resources.
package de.dfki.km.explanation.qpl.factory;

import org.ontoware.rdf2go.model.node.URI;

import alice.tuprolog.Struct;
import de.dfki.km.explanation.qpl.util.QPLNSMap;
import de.dfki.km.j2p.Term;

public class QPLFactory {

	private static final QPLFactory instance = new QPLFactory();

	private QPLFactory() {
	}

	public static QPLFactory getInstance() {
		return instance;
	}

	/**
	 * A URI becomes an atom: prefixed when a registered namespace matches (QPLNSMap), e.g.
	 * 'fma:Left_kidney', otherwise the full URI text.
	 */
	public Term getURITerm(URI uri) {
		return new Term(new Struct(QPLNSMap.getInstance().toPrefixed(uri.toString())));
	}
}
