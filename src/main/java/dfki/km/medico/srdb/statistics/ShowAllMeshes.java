/*
 * A resizable internal frame titled "All Meshes", 200 by 50 pixels, whose content pane holds a
 * single empty text area.
 */
package dfki.km.medico.srdb.statistics;

import javax.swing.JInternalFrame;
import javax.swing.JTextArea;

public class ShowAllMeshes extends JInternalFrame{

	private static final long serialVersionUID = -1264337356444009390L;

	public ShowAllMeshes(){
		setTitle("All Meshes");
		setResizable(true);
		setVisible(true);
		
		int width = 200;
		int height = 50;
		
		this.setSize(width, height);
		
		this.getContentPane().add(new JTextArea());
		
	}
}
