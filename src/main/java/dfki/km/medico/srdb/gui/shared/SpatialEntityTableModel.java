/*
 * Swing table model that starts with no rows and eight columns in this order: distance, direction,
 * ID, Type, x, y, z, Anatomy.
 */
package dfki.km.medico.srdb.gui.shared;

import javax.swing.table.DefaultTableModel;

public class SpatialEntityTableModel extends DefaultTableModel {

	private static final long serialVersionUID = -434933308115372555L;

	public SpatialEntityTableModel() {
		this.addColumn("distance");
		this.addColumn("direction");
		this.addColumn("ID");
		this.addColumn("Type");
		this.addColumn("x");
		this.addColumn("y");
		this.addColumn("z");
		this.addColumn("Anatomy");
	}

}
