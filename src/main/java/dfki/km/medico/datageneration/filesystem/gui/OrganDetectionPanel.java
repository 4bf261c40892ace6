/*
 * An organ-segmentation panel that adds a random-sample checkbox and a size field to the shared
 * fields. When Execute is pressed with the box selected, it parses the size and builds a
 * RandomSampleOrganSegmentation over a DicomFolderDetector rooted at the source folder text, also
 * passing the binary and the folder text.
 */
package dfki.km.medico.datageneration.filesystem.gui;

import dfki.km.medico.datageneration.execution.Execution;
import dfki.km.medico.datageneration.execution.RandomSampleOrganSegmentation;
import dfki.km.medico.datageneration.filesystem.DicomFolderDetector;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class OrganDetectionPanel extends DataGenerationPanel {

	private JCheckBox randomSampleGenerationCheck;

	/**
	 * Holds the sample size as text; it is parsed only when the button is pressed.
	 */
	private JTextField ratioField;

	private static final long serialVersionUID = -4081607919088278897L;

	public OrganDetectionPanel(String titel, String binary, String parameterString, String sourceFolder,
			boolean randomSampleGeneration, int size) {

		super(titel, binary, parameterString, sourceFolder);

		randomSampleGenerationCheck = new JCheckBox("Random Sample Generation", randomSampleGeneration);
		this.add(randomSampleGenerationCheck);

		ratioField = new JTextField(String.valueOf(size));
		this.addKeyValue("Size: ", ratioField);

	}

	public static void main(String[] args) {

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Execution exe = null;

		if (randomSampleGenerationCheck.isSelected()) {
			int size = 0;
			try {
				// Surrounding spaces are trimmed, so " 20 " gives 20; an empty field or "20x"
				// throws NumberFormatException and the handler returns without building anything.
				size = Integer.parseInt(ratioField.getText().trim());
			} catch (NumberFormatException nfe) {
				return;
			}
			exe = new RandomSampleOrganSegmentation(new DicomFolderDetector(new File(sourceFolderField.getText())),
					binaryField.getText(), sourceFolderField.getText(), size);
		}

	}
}
