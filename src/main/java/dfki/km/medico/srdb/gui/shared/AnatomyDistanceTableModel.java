/*
 * Empty table model with three columns, Pair, Distance and Image Acquisition ID, to which callers
 * add rows.
 */
package dfki.km.medico.srdb.gui.shared;

import javax.swing.table.DefaultTableModel;

public class AnatomyDistanceTableModel extends DefaultTableModel {

	private static final long serialVersionUID = -434933308115372555L;

	public AnatomyDistanceTableModel() {
		super();
		this.addColumn("Pair");
		this.addColumn("Distance");
		this.addColumn("Image Acquisition ID");
	}
}
