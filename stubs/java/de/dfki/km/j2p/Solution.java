// Stand-in for de.dfki.km.j2p.Solution of the Java-to-Prolog bridge: one answer of a goal,
// holding the values that the goal's variables were bound to.
package de.dfki.km.j2p;

import java.util.Map;

public class Solution {

	private final Map<String, Term> bindings;

	public Solution(Map<String, Term> bindings) {
		this.bindings = bindings;
	}

	/**
	 * @param var the variable's name as given to CompoundBuilder.addVariable
	 * @return the value bound to it in this solution, or null when the goal has no such variable
	 */
	public Term getValueAsTerm(String var) {
		return bindings.get(var);
	}
}
