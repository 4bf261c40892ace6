/*
 * Stand-in for the common base of the generated RDF vocabulary classes (RDFReactor style):
 * an instance is a view over one resource of an RDF2Go model. Getters read the model's
 * triples and convert their objects, adders and setters write triples.
 */
package dfki.km.medico.tsa.generated.unified;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.ontoware.aifbcommons.collection.ClosableIterator;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.Statement;
import org.ontoware.rdf2go.model.node.Literal;
import org.ontoware.rdf2go.model.node.Node;
import org.ontoware.rdf2go.model.node.Resource;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.Variable;
import org.ontoware.rdf2go.model.node.impl.DatatypeLiteralImpl;
import org.ontoware.rdf2go.model.node.impl.PlainLiteralImpl;
import org.ontoware.rdf2go.vocabulary.RDF;
import org.ontoware.rdf2go.vocabulary.XSD;
import org.ontoware.rdfreactor.runtime.ReactorRuntimeEntity;

abstract class VocabularyNode extends ReactorRuntimeEntity {

	static final String NS = "http://ontologies.example/medico/unified/";
	static final String MDO = NS + "mdo#";
	static final String MUO = NS + "muo#";
	static final String MSO = NS + "mso#";

	/** With write set, the rdf:type triple of classURI is added to the model. */
	VocabularyNode(Model model, URI classURI, Resource resource, boolean write) {
		super(model, classURI, resource, write);
	}

	/** The objects of the given property of this resource, each converted; null results are left out. */
	<T> ClosableIterator<T> values(URI property, Function<Node, T> convert) {
		List<T> list = new ArrayList<T>();
		ClosableIterator<Statement> it = model.findStatements(getResource(), property, Variable.ANY);
		try {
			while (it.hasNext()) {
				T value = convert.apply(it.next().getObject());
				if (value != null) {
					list.add(value);
				}
			}
		} finally {
			it.close();
		}
		return new ListIterator<T>(list);
	}

	/** The resource objects of the given property, each made into a view by make; literals are left out. */
	<T> ClosableIterator<T> resources(URI property, BiFunction<Model, Resource, T> make) {
		return values(property, n -> n instanceof Resource ? make.apply(model, (Resource) n) : null);
	}

	/** Adds one triple; the value is converted by toNode. */
	void add(URI property, Object value) {
		model.addStatement(getResource(), property, toNode(value));
	}

	/** Replaces all values of the property by the given one. */
	void set(URI property, Object value) {
		model.removeStatements(getResource(), property, Variable.ANY);
		add(property, value);
	}

	/** The distinct subjects typed with classURI in the model. */
	static ClosableIterator<Resource> instances(Model model, URI classURI) {
		Set<Resource> subjects = new LinkedHashSet<Resource>();
		ClosableIterator<Statement> it = model.findStatements(Variable.ANY, RDF.type, classURI);
		try {
			while (it.hasNext()) {
				subjects.add(it.next().getSubject());
			}
		} finally {
			it.close();
		}
		return new ListIterator<Resource>(new ArrayList<Resource>(subjects));
	}

	static Node toNode(Object value) {
		if (value instanceof ReactorRuntimeEntity) {
			return ((ReactorRuntimeEntity) value).getResource();
		}
		if (value instanceof Node) {
			return (Node) value;
		}
		if (value instanceof String) {
			return new PlainLiteralImpl((String) value);
		}
		if (value instanceof Float) {
			float f = (Float) value;
			String lexical = Float.isInfinite(f) ? (f > 0 ? "INF" : "-INF") : Float.toString(f);
			return new DatatypeLiteralImpl(lexical, XSD._float);
		}
		throw new IllegalArgumentException("no RDF form for " + value);
	}

	/** The text of a literal, or the string form of a resource. */
	static String text(Node node) {
		if (node instanceof Literal) {
			return ((Literal) node).getValue();
		}
		return node.toString();
	}

	static Float toFloat(Node node) {
		return Float.valueOf(text(node).trim());
	}

	/** Reads an xsd:dateTime or xsd:date value; a DICOM date yyyyMMdd is accepted too. */
	static Calendar toCalendar(Node node) {
		String lexical = text(node).trim();
		if (lexical.matches("\\d{8}")) {
			lexical = lexical.substring(0, 4) + "-" + lexical.substring(4, 6) + "-" + lexical.substring(6);
		}
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(lexical).toGregorianCalendar();
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A closable iterator over an already read list; closing frees nothing. */
	static class ListIterator<T> implements ClosableIterator<T> {
		private final Iterator<T> it;

		ListIterator(List<T> list) {
			this.it = list.iterator();
		}

		public boolean hasNext() {
			return it.hasNext();
		}

		public T next() {
			return it.next();
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		public void close() {
		}
	}
}
