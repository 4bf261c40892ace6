/*
 * Builds a fixed two-column table of counts from SRDBStatisticsCommons when the frame is created
 * and can export it as a LaTeX table through JTableTools. The counts are queried once in the
 * constructor and are not refreshed while the frame is open. The model must be filled before the
 * JTable wraps it, and the export reads the same model.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;
import dfki.km.medico.srdb.gui.shared.JTableTools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * This internal frame automatically generates some statistics based on the current state of the SRDB
 * 
 */
public class SRDBStats extends JInternalFrame {
	private static final long serialVersionUID = -7181152423840947325L;

	private DefaultTableModel model;

	private JTable table;

	public SRDBStats() {
		super("General SRDB Stats");

		this.setResizable(true);
		this.setVisible(true);
		this.setClosable(true);
		this.setResizable(true);
		this.setMaximizable(true);
		this.setIconifiable(true);

		this.model = new DefaultTableModel();

		final int width = 640;
		final int height = 480;

		this.setSize(width, height);
		this.setLayout(new BorderLayout());

		this.createTableModel();

		this.table = new JTable(this.model);

		final JScrollPane scrollPane = new JScrollPane(this.table);
		this.add(scrollPane, BorderLayout.CENTER);
		this.add(this.getControlPanel(), BorderLayout.SOUTH);
	}

	private void createTableModel() {
		this.model.setColumnCount(2);

		// The first row passes both type codes 1 and 2 in one call, while the next two rows count
		// each code alone; the same codes select the concept types in the last two rows.
		this.model.addRow(new Object[] { "# instances of SpatialEntity", SRDBStatisticsCommons.getTotalNumberOfSpatialEntities(Point3D.type, Mesh.type) });
		this.model.addRow(new Object[] { "# instances of Point3D", SRDBStatisticsCommons.getTotalNumberOfSpatialEntities(Point3D.type) });
		this.model.addRow(new Object[] { "# instances of Mesh", SRDBStatisticsCommons.getTotalNumberOfSpatialEntities(Mesh.type) });
		this.model.addRow(new Object[] { "# volumes", SRDBStatisticsCommons.getImageAcquisitonIDs().size() });
		this.model.addRow(new Object[] { "# distinct Point3D anatomical concepts", SRDBStatisticsCommons.getOrganTypes(Point3D.type).size() });
		this.model.addRow(new Object[] { "# distinct Mesh anatomical concepts", SRDBStatisticsCommons.getOrganTypes(Mesh.type).size() });

	}

	private JPanel getControlPanel() {
		final JPanel panel = new JPanel();

		final JButton save2latex = new JButton("Save as Latex table");
		save2latex.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				final JFileChooser fileChooser = new JFileChooser();
				// An open dialog picks the target file; cancelling, even with a file clicked,
				// shows the reminder below instead of writing.
				if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null) {
					try {
						// Exports the model, including the label column, to the chosen absolute
						// path; an IOException is only printed.
						JTableTools.jtable2Latex(SRDBStats.this.model, fileChooser.getSelectedFile().getAbsolutePath());
					} catch (final IOException e1) {
						e1.printStackTrace();
					}
				} else {
					JOptionPane.showMessageDialog(null, "You have to select a filename for storing the Latex table!");
				}
			}
		});

		panel.add(save2latex);

		return panel;
	}
}
