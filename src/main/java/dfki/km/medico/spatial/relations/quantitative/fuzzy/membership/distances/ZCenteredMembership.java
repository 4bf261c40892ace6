/*
 * Centred membership read from column 2 of each row.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.distances;

public class ZCenteredMembership extends CenteredMembership {

	public ZCenteredMembership() {
		super(2);
	}

}
