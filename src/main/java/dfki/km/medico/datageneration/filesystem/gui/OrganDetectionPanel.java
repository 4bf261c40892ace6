/*
 * An organ-segmentation panel that adds a random-sample checkbox above the shared fields and a size
 * field among them. When Execute is pressed with the box selected, it parses the size, detects the
 * folders of a DicomFolderDetector rooted at the source folder text and runs a
 * RandomSampleOrganSegmentation over them, also passing the binary and the folder text.
 */
package dfki.km.medico.datageneration.filesystem.gui;

import dfki.km.medico.datageneration.execution.Execution;
import dfki.km.medico.datageneration.execution.RandomSampleOrganSegmentation;
import dfki.km.medico.datageneration.filesystem.DicomFolderDetector;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class OrganDetectionPanel extends DataGenerationPanel {

	private JCheckBox randomSampleGenerationCheck;

	/**
	 * Holds the sample size as text; it is parsed only when the button is pressed.
	 */
	private JTextField sizeField;

	private static final long serialVersionUID = -4081607919088278897L;

	public OrganDetectionPanel(String titel, String binary, String parameterString, String sourceFolder,
			boolean randomSampleGeneration, int size) {

		super(titel, binary, parameterString, sourceFolder);

		randomSampleGenerationCheck = new JCheckBox("Random Sample Generation", randomSampleGeneration);
		this.add(randomSampleGenerationCheck, BorderLayout.NORTH);

		sizeField = new JTextField(String.valueOf(size));
		this.addKeyValue("Size: ", sizeField);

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
				size = Integer.parseInt(sizeField.getText().trim());
			} catch (NumberFormatException nfe) {
				return;
			}
			DicomFolderDetector detector = new DicomFolderDetector(new File(sourceFolderField.getText()));
			detector.detectSubFolders();
			exe = new RandomSampleOrganSegmentation(detector,
					binaryField.getText(), sourceFolderField.getText(), size);
			exe.startExection();
		}

	}
}
