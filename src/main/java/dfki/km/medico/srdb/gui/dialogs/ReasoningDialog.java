/*
 * Shows, for one volume, the gender and body region derived from metadata and from image content
 * in a three-column table, and computes each pair on demand through GenericReasoner. The four
 * result fields start as "unknown"; each button overwrites its pair and rebuilds the whole table
 * model from all four fields. The table must exist before updateTableModel runs, because that
 * method installs each new model on it.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.reasoning.GenericReasoner;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ReasoningDialog extends JInternalFrame {
	private static final long serialVersionUID = -6797935368716394203L;

	private String volumeIdentifier;

	private String metadataGender = "unknown";

	private String imageGender = "unknown";
	
	private String metadataBodyRegion = "unknown";
	
	private String imageBodyRegion = "unknown";

	private JTable table;

	private DefaultTableModel model;

	public ReasoningDialog(final String volumeIdentifier) {
		super("Reasoning");

		this.volumeIdentifier = volumeIdentifier;

		this.setLayout(new BorderLayout());
		this.setResizable(true);
		this.setVisible(true);
		this.setClosable(true);
		this.setResizable(true);
		this.setMaximizable(true);
		this.setIconifiable(true);
		final int width = 640;
		final int height = 480;
		this.setSize(width, height);

		this.add(new JLabel("Volume: " + this.volumeIdentifier), BorderLayout.NORTH);

		this.add(getTable(), BorderLayout.CENTER);
		// Must follow getTable: it calls table.setModel, and the table was built before any model
		// existed.
		this.updateTableModel();

		this.add(getButtonPanel(), BorderLayout.SOUTH);

	}

	private void updateTableModel() {
		// A new model is built on each update rather than editing cells; the first row holds the
		// headings as ordinary cells.
		this.model = new DefaultTableModel();

		this.model.setColumnCount(3);
		this.model.addRow(new Object[] { "", "Metadata", "Image Content" });
		this.model.addRow(new Object[] { "Gender", this.metadataGender, this.imageGender });
		this.model.addRow(new Object[] { "Body Region", this.metadataBodyRegion, this.imageBodyRegion });
		
		this.table.setModel(this.model);
	}

	private JComponent getButtonPanel() {
		final JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());

		final JButton reasoningGender = new JButton("Gender");
		reasoningGender.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Any exception from either query is reported as a connection failure to the
				// reasoning server. If the second query throws, metadataGender keeps its new value
				// but the table is not refreshed.
				try {
					metadataGender = GenericReasoner.getInstance().getGenderFromMetadata(volumeIdentifier);
					imageGender = GenericReasoner.getInstance().getGenderFromImageContent(volumeIdentifier);
					updateTableModel();
				} catch (final Exception e1) {
					JOptionPane.showMessageDialog(null, "Could not connect to the XSB-QPL2 Server!");
					e1.printStackTrace();
				}
			}
		});

		panel.add(reasoningGender);
		
		final JButton reasoningBodyRegion = new JButton("Body Region");
		reasoningBodyRegion.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					metadataBodyRegion = GenericReasoner.getInstance().getBodyRegionFromMetadata(volumeIdentifier);
					// Unlike the other three results, this one is stored through toString.
					imageBodyRegion = GenericReasoner.getInstance().getBodyRegionFromImageContent(volumeIdentifier).toString();
					updateTableModel();
				} catch (final Exception e1) {
					JOptionPane.showMessageDialog(null, "Could not connect to the XSB-QPL2 Server!");
					e1.printStackTrace();
				}
			}
		});
		panel.add(reasoningBodyRegion);

		return panel;
	}

	private JComponent getTable() {
		this.table = new JTable(this.model);

		return table;
	}

}
