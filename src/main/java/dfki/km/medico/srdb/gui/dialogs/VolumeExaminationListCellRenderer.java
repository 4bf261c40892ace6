/*
 * Shows each list value as its string plus " [visualized]" and " [stored]" marks, then makes
 * visualized entries bold and stored, unselected ones green. The shared VolumeExaminationModel is
 * asked about each value on every paint.
 */
package dfki.km.medico.srdb.gui.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import dfki.km.medico.srdb.gui.shared.VolumeExaminationModel;

/**
 * Renders the MHD files of the volume examination list and marks the visualized (bold) and the
 * stored (green) ones.
 */
public class VolumeExaminationListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = -2307717392795478573L;

	private final VolumeExaminationModel model;

	public VolumeExaminationListCellRenderer(VolumeExaminationModel model) {
		this.model = model;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		StringBuilder text = new StringBuilder(String.valueOf(value));
		if (model.hasGeneratedVisualization(value)) {
			text.append(" [visualized]");
		}
		if (model.isStored(value)) {
			text.append(" [stored]");
		}
		// The default renderer sets the font and colors for the selection state, so the bold font
		// and the green must be applied after this call or they would be overwritten.
		super.getListCellRendererComponent(list, text.toString(), index, isSelected, cellHasFocus);
		if (model.hasGeneratedVisualization(value)) {
			setFont(getFont().deriveFont(Font.BOLD));
		}
		// Green is left out for a selected cell, so the selection foreground set by the call above
		// stays.
		if (model.isStored(value) && !isSelected) {
			setForeground(new Color(0, 128, 0));
		}
		return this;
	}
}
