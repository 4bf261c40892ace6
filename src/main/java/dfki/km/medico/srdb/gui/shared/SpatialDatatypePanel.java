/*
 * Panel with two checkboxes, both selected at start, for choosing Point3D and Mesh data. Callers
 * read the choice through the getters.
 */
package dfki.km.medico.srdb.gui.shared;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SpatialDatatypePanel extends JPanel {

	private static final long serialVersionUID = -2459913377476614028L;

	private final JCheckBox landmarkCheckbox;
	private final JCheckBox meshCheckbox;

	public SpatialDatatypePanel() {

		setLayout(new java.awt.FlowLayout());

		JPanel checkboxPanel = new JPanel();

		// The landmark checkbox is the one labelled Point3D.
		landmarkCheckbox = new JCheckBox();
		landmarkCheckbox.setSelected(true);
		meshCheckbox = new JCheckBox();
		meshCheckbox.setSelected(true);

		checkboxPanel.setLayout(new java.awt.FlowLayout());
		checkboxPanel.add(landmarkCheckbox);
		// The labels are separate JLabels, not checkbox text, so clicking a label does not toggle
		// its box.
		checkboxPanel.add(new JLabel("Point3D"));
		checkboxPanel.add(meshCheckbox);
		checkboxPanel.add(new JLabel("Mesh"));
		checkboxPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Spatial Datatype"), BorderFactory
				.createEmptyBorder(3, 3, 3, 3)));

		add(checkboxPanel);
	}

	public JCheckBox getLandmarkCheckbox() {
		return landmarkCheckbox;
	}

	public JCheckBox getMeshCheckbox() {
		return meshCheckbox;
	}
}
