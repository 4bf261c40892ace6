/*
 * Centred membership read from column 0 of each row.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.distances;

public class XCenteredMembership extends CenteredMembership {

	
	public XCenteredMembership() {
		super(0);
	}
}
