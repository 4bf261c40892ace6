/*
 * Shows a standard-output log text above an error log text, each in its own titled text area with
 * scroll bars.
 */
package dfki.km.medico.srdb.logparser;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogPreviewPanel extends JPanel {
	private static final long serialVersionUID = 2538574556046977148L;

	public LogPreviewPanel(String errorText, String stdouttext) {
		// Two rows and one column, so the two scroll panes are stacked vertically in the order
		// they are added.
		setLayout(new GridLayout(2, 1));
		
		JTextArea errorField = new JTextArea();
		JTextArea stdoutField = new JTextArea();
		
		stdoutField.setText(stdouttext);
		errorField.setText(errorText);
		
		JScrollPane scrollPane1 = new JScrollPane(stdoutField);
		JScrollPane scrollPane2 = new JScrollPane(errorField);
		
		scrollPane1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Standard Out Logs"), BorderFactory.createEmptyBorder(3,3,3,3)));
		scrollPane2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Error Logs"), BorderFactory.createEmptyBorder(3,3,3,3)));
		
		setSize(800, 700);
		setVisible(true);
		// Adding the standard-output pane first puts it in the top cell and the error pane in the
		// bottom cell.
		add(scrollPane1);
		add(scrollPane2);
	}
}
