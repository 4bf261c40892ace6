/*
 * Stand-in for Aperture's RDFContainerFactoryImpl (org.semanticdesktop.aperture.rdf.impl): makes
 * containers over fresh in-memory RDF2Go models.
 */
package org.semanticdesktop.aperture.rdf.impl;

import org.ontoware.rdf2go.RDF2Go;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.semanticdesktop.aperture.rdf.RDFContainer;

public class RDFContainerFactoryImpl {

	/**
	 * A container over a new, opened in-memory model whose context is the given URI.
	 */
	public RDFContainer newInstance(String uri) {
		Model model = RDF2Go.getModelFactory().createModel(new URIImpl(uri));
		model.open();
		return new Container(model);
	}

	private static class Container implements RDFContainer {
		private final Model model;

		Container(Model model) {
			this.model = model;
		}

		public Model getModel() {
			return model;
		}
	}
}
