/*
 * Shows a frame to count inconsistent entities in the spatial relation database and try to repair
 * them. Check prints the endpoint's count; Fix runs fixConsistency and then counts again, so the
 * text afterwards shows how many remain.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.app.SRDBEndpoint;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

public class ConsistencyCheckDialog extends JInternalFrame {
	
	
	private static final long serialVersionUID = 5592090778767189757L;
	
	private static final Logger logger = Logger.getLogger(ConsistencyCheckDialog.class.getCanonicalName());
	
	private JTextArea textArea;

	private SRDBEndpoint endpoint;
	
	public ConsistencyCheckDialog() {
		super("Spatial Relation Database Consistency");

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
		
		// Assigned after getControlPanel, which works because the listeners read the field only
		// when a button is clicked.
		this.endpoint = new SRDBEndpoint();
		
		textArea = new JTextArea();
		
		textArea.setText("Not yet checked.");
		JScrollPane scrollPane = new JScrollPane(textArea);

		this.getContentPane().add(scrollPane, BorderLayout.CENTER);
		
	}
	
	private Component getControlPanel() {
		
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());

		// check button
		JButton checkButton = new JButton("Check");
		checkButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Each click asks the endpoint for a new count and replaces the text.
				textArea.setText("Number of inconsistent entities: " + endpoint.checkConsistency());
				
			}
		});
		panel.add(checkButton);

		// fix button
		JButton fixButton = new JButton("Fix");
		fixButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				endpoint.fixConsistency();
				// Both setText calls run in the same event after fixConsistency has finished, so
				// the user sees only the second text with the recount.
				textArea.setText("Trying to fix consistency problems...");
				textArea.setText("Trying to fix consistency problems...\nNumber of inconsistent entities: " + endpoint.checkConsistency());
			}
		});
		panel.add(fixButton);
		
		return panel;
	}
	
}
