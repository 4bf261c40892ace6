// Stand-in for de.dfki.km.j2p.builder.CompoundBuilder of the Java-to-Prolog bridge: builds a
// compound goal term such as has_gender('fma:Heart', X) argument by argument.
package de.dfki.km.j2p.builder;

import java.util.ArrayList;
import java.util.List;

import alice.tuprolog.Struct;
import alice.tuprolog.Var;
import de.dfki.km.j2p.Term;

public class CompoundBuilder {

	private final String functor;
	private final List<alice.tuprolog.Term> args = new ArrayList<alice.tuprolog.Term>();

	public CompoundBuilder(String functor) {
		this.functor = functor;
	}

	/** Appends a given term as the next argument. */
	public CompoundBuilder addTerm(Term term) {
		args.add(term.toProlog());
		return this;
	}

	/** Appends a fresh variable of the given name (its binding is read back by that name). */
	public CompoundBuilder addVariable(String name) {
		args.add(new Var(name));
		return this;
	}

	/** The compound functor(arg1, ..., argN); an atom when no argument was added. */
	public Term build() {
		return new Term(new Struct(functor, args.toArray(new alice.tuprolog.Term[args.size()])));
	}
}
