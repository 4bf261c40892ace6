/*
 * Declares a public class with no fields, constructors or methods, so only its implicit default
 * constructor exists.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.angle.histogram;

public class MergedMembershipComputation {
}
