package dfki.km.medico.srdb.evaluation;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import dfki.km.medico.srdb.evaluation.utils.SRDBRDFRepository;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.ModelSet;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.node.DatatypeLiteral;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.URIImpl;

/**
 * This class evaluates an query
 */

public class SemanticCountEval extends CountEval {

	/**
	 * Keyed by subject so one subject with several objects counts once per object; the multimap
	 * keeps duplicate pairs.
	 */
	protected final Multimap<Resource, String> values = ArrayListMultimap.create();
	protected final ModelSet modelSet = SRDBRDFRepository.initModelSet();
	protected String query;
	
	private static final Logger logger = Logger
	.getLogger(SemanticCountEval.class);
	/**
	 * C'tor
	 * 
	 * @param query
	 *          : Sparql construct query
	 * @param name
	 *          : Name of this evaluation
	 */
	public SemanticCountEval(final String query, final String name) {
		this(query, name, false);
	}

	/**
	 * C'tor
	 * 
	 * @param query
	 *          : Sparql construct query
	 * @param name
	 *          : Name of this evaluation
	 * @param ysorted
	 *          : Sort frequency by y axis if true or x axis if false
	 */
	public SemanticCountEval(final String query, final String name, final boolean ysorted) {
		super(new HashMap<String, Integer>(), name, ysorted);
		this.query = query;
	}

	/**
	 * C'tor. Evaluates the property and sorts per y axis.
	 * 
	 * @param property
	 *          : property to evaluate.
	 */
	public SemanticCountEval(final URI property) {
		this(property, true);
	}

	/**
	 * C'tor.
	 * 
	 * @param property
	 *          : property to evaluate
	 * @param ysorted
	 *          : Sort frequency by y axis if true or x axis if false
	 */
	public SemanticCountEval(final URI property, final boolean ysorted) {
		this(property, Evaluation.createName(property.asJavaURI().getFragment()), ysorted);
	}

	/**
	 * C'tor.
	 * 
	 * @param property
	 *          : property to evaluate
	 * @param name
	 *          : Name of this evaluation
	 */
	public SemanticCountEval(final URI property, final String name) {
		this(property, name, true);
	}

	/**
	 * C'tor.
	 * 
	 * @param property
	 *          : property to evaluate
	 * @param name
	 *          : Name of this evaluation
	 * @param ysorted
	 *          : Sort frequency by y axis if true or x axis if false
	 */
	public SemanticCountEval(final URI property, final String name, final boolean ysorted) {
		// The query copies each triple with the given predicate, so every subject/object pair
		// becomes one counted value.
		this("CONSTRUCT { ?x " + property.toSPARQL() + " ?z . } WHERE { ?x " + property.toSPARQL() + " ?z }", name, ysorted);
	}

	@Override
	public void evaluate() {
		modelSet.open();
		ClosableIterator<Statement> results = null;
		// Execute query
		logger.debug("Executing query: " + query);
		// The iterator is never closed here; the model set is the shared one of SRDBRDFRepository
		// and stays open.
		results = modelSet.sparqlConstruct(query).iterator();
		// Collect values from the query results
		while (results.hasNext()) {
			final Statement statement = results.next();
			if (statement.getObject() instanceof URI) {
				// Strip nested schemes until only the innermost scheme specific part remains
				java.net.URI uri = statement.getObject().asURI().asJavaURI();
				String string = uri.getSchemeSpecificPart();
				// Seed value only so the loop runs at least once; it is never used as a scheme.
				String schema = "init";
				while (schema != null && !schema.isEmpty()) {
					try {
						// Re-parses the scheme specific part, e.g. "urn:a:b" yields "a:b", then
						// "b"; the loop ends when no scheme remains or parsing fails.
						uri = new java.net.URI(uri.getSchemeSpecificPart());
						string = uri.getSchemeSpecificPart();
						schema = uri.getScheme();
					} catch (URISyntaxException e) {
						schema = "";
					}
				}
				values.put(statement.getSubject(), string);
			}
			else if (statement.getObject() instanceof DatatypeLiteral) {
				final DatatypeLiteral literal = statement.getObject().asDatatypeLiteral();
				values.put(statement.getSubject(), literal.getValue());
			}
			else if (statement.getObject() instanceof DatatypeLiteral) {
				final DatatypeLiteral literal = statement.getObject().asDatatypeLiteral();
				values.put(statement.getSubject(), literal.getValue());
			}
			else
				values.put(statement.getSubject(), statement.getObject().toString());
		}

		// Counts occurrences per distinct value string across all subjects; frequency is filled
		// before the superclass evaluation reads it.
		for (Map.Entry<Resource, String> value : values.entries()) {
			if (frequency.get(value.getValue()) == null)
				frequency.put(value.getValue(), new Integer(0));
			frequency.put(value.getValue(), frequency.get(value.getValue()) + 1);
		}
		super.evaluate();
	}

	/**
	 * main method for testing purpose Evaluates an property simply
	 * 
	 * @param args
	 *          : Console arguments. Ignored
	 */
	public static void main(final String[] args) {
		final SemanticCountEval eval = new SemanticCountEval(new URIImpl("http://ontologies.example/medico/unified/muo#sex"));
		eval.evaluate();
		for (final Map.Entry<String, Integer> ent : eval.frequency.entrySet())
			System.out.println(ent);
		final JFrame frame = new JFrame();
		frame.add(eval.plotBar());
		frame.pack();
		frame.setVisible(true);
		SRDBRDFRepository.shutdown();
	}
}
