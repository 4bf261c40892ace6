// Stand-in for the Prolog term type of the Java-to-Prolog bridge (de.dfki.km.j2p) that the
// reasoning service clients pass around; here it wraps a tuProlog term.
package de.dfki.km.j2p;

/**
 * A Prolog term as seen from Java. The callers never name this type: they get it from
 * QPLFactory.getURITerm, CompoundBuilder.build and Solution.getValueAsTerm.
 */
public class Term {

	private final alice.tuprolog.Term term;

	public Term(alice.tuprolog.Term term) {
		this.term = term;
	}

	/** The wrapped tuProlog term. */
	public alice.tuprolog.Term toProlog() {
		return term;
	}

	/**
	 * An atom gives its bare name (no quotes, e.g. male or fma:Heart), any other term its
	 * Prolog text.
	 */
	@Override
	public String toString() {
		alice.tuprolog.Term t = term.getTerm();
		if (t.isAtom()) {
			return ((alice.tuprolog.Struct) t).getName();
		}
		return t.toString();
	}
}
