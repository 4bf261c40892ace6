/*
 * Centred membership read from column 1 of each row.
 */
package dfki.km.medico.spatial.relations.quantitative.fuzzy.membership.distances;

public class YCenteredMembership extends CenteredMembership {
	
	public YCenteredMembership() {
		super(1);
	}

}
