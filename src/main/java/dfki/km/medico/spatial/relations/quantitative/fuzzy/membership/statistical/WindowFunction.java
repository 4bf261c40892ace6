/*
 * Declares a single test that maps a double value to true or false.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.statistical;

public interface WindowFunction {
	boolean compute(double value);
}
