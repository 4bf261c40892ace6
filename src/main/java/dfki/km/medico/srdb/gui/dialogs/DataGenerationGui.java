/*
 * Declares an empty panel whose main method does nothing when run.
 */
package dfki.km.medico.srdb.gui.dialogs;

import javax.swing.JPanel;

public class DataGenerationGui extends JPanel {

	public static void main(String[] args) {
	}
	
}
