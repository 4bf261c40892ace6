/*
 * Stand-in for Aperture's RDFContainer (org.semanticdesktop.aperture.rdf): the RDF2Go model that
 * an extractor writes the description of one source into.
 */
package org.semanticdesktop.aperture.rdf;

import org.ontoware.rdf2go.model.Model;

public interface RDFContainer {

	/** The open model holding the extracted statements. */
	Model getModel();
}
