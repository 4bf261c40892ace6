/*
 * Lets the user detect and remove volumes with duplicate meshes. Check runs
 * CheckDuplicateMeshes.main and then reads its static results: the count shown in the text area
 * and the list of affected volume IDs stored in a field. Fix needs that list, so it refuses until
 * Check has run, and then deletes, through a new endpoint, every spatial entity that getAll
 * returns for each listed volume.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.SpatialEntity;
import dfki.km.medico.srdb.gui.shared.CheckDuplicateMeshes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

public class CheckDuplicateMeshesDialog extends JInternalFrame {


	private static final long serialVersionUID = -2715205348241922865L;
	
	private static final Logger logger = Logger.getLogger(CheckDuplicateMeshesDialog.class.getCanonicalName());
	
	/**
	 * Null until the first Check; Fix uses null to tell that Check has not run.
	 */
	private List<String> volumeIdsWithDuplicateMeshes = null;
	
	private JTextArea textArea;
	
	public CheckDuplicateMeshesDialog() {
		super("Check for Duplicate Meshes");
		
		this.setResizable(true);
		this.setVisible(true);
		this.setClosable(true);
		this.setResizable(true);
		this.setMaximizable(true);
		this.setIconifiable(true);
		
		int width = 640;
		int height = 480;
		this.setSize(width, height);
		
		this.setLayout(new BorderLayout());
		
		this.add(getControlPanel(), BorderLayout.NORTH);
		
		textArea = new JTextArea();
		
		textArea.setText("Not yet checked.");
		JScrollPane scrollPane = new JScrollPane(textArea);

		this.getContentPane().add(scrollPane, BorderLayout.CENTER);
		
	}
	
	private Component getControlPanel() {
		
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		
		
		// check
		JButton checkButton = new JButton("Check");
		checkButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				 
				// main runs to completion here and fills the static fields read below, so they
				// must be read after it returns.
				CheckDuplicateMeshes.main(new String[] {});
				textArea.setText("Number of inconsistent entities: " + CheckDuplicateMeshes.seriesWithDuplicateMeshes + 
						"\n" +
						"See system console for further information.\n" +
						"Ideally, this number should be 0. If it is >0, there is a problem either with the corpus or the detector.");
				
				volumeIdsWithDuplicateMeshes = CheckDuplicateMeshes.volumeIdsWithDuplicateMeshes;
				
			}
		});
		panel.add(checkButton);
		
		// fix
		JButton fixButton = new JButton("Fix");
		fixButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {

				if (volumeIdsWithDuplicateMeshes != null) {
					
					SRDBEndpoint endpoint = new SRDBEndpoint();
					
					for (String volumeId : volumeIdsWithDuplicateMeshes) {
						
						logger.debug("about to delete volume with id " + volumeId + ":");
						
						// Passes null as the entity name and only the volume ID; whatever getAll
						// yields for that volume is deleted.
						List<SpatialEntity> spatialEntities = endpoint.getAll(null, volumeId);
						
						for (SpatialEntity se : spatialEntities) {
							
							logger.debug("deleting SpatialEntity:");
							logger.debug(se.toString());
							// The text area is not updated after deleting, so it still shows the
							// count from the last Check.
							endpoint.delete(se);
							
						}
						
					}
					
				} else {
					
					JOptionPane.showMessageDialog(null, "You have to Run 'Check' first!");
					
				}
				
			}
		});
		panel.add(fixButton);
		
		return panel;
	}
	

}
