/*
 * An abstract Swing panel under a titled border, with labelled text fields for a binary, a
 * parameter string and a source folder, and an Execute button at the bottom. The panel listens to
 * its own button, so each subclass supplies the action in actionPerformed and reads the protected
 * fields there. Subclasses add further label and field pairs through addKeyValue.
 */
package dfki.km.medico.datageneration.filesystem.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class DataGenerationPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = -2020829706376406477L;

	protected final JTextField binaryField;

	protected final JTextField parameterField;

	protected final JTextField sourceFolderField;

	protected final JButton executionButton;

	/**
	 * Holds the label and field pairs, two to a row, in the centre of the panel.
	 */
	private final JPanel keyValuePanel = new JPanel(new GridLayout(0, 2));

	public DataGenerationPanel(String titel, String binary, String parameterString, String sourceFolder) {

		// BorderLayout lets the button be pinned to SOUTH, apart from the label and field pairs.
		super(new BorderLayout());

		binaryField = new JTextField(binary);
		parameterField = new JTextField(parameterString);
		sourceFolderField = new JTextField(sourceFolder);

		setBorder(BorderFactory.createTitledBorder(titel));
		add(keyValuePanel, BorderLayout.CENTER);

		addKeyValue("Binary: ", binaryField);

		addKeyValue("Parameter String: ", parameterField);

		addKeyValue("Source Folder: ", sourceFolderField);

		executionButton = new JButton("Execute");
		executionButton.addActionListener(this);

		add(executionButton, BorderLayout.SOUTH);

	}

	protected void addKeyValue(String key, JComponent field) {
		keyValuePanel.add(new JLabel(key));
		keyValuePanel.add(field);
	}

	public static void main(String[] args) {

	}

}
