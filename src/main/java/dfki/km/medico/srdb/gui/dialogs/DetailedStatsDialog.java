/*
 * Builds a table of how often each anatomical concept occurs across image volumes and lets the
 * user export it as a LaTeX table. The constructor fills the model once through createTableModel,
 * wraps it in a JTable, and adds a button panel whose handler writes that same model to a chosen
 * file. The table and the export therefore share one set of rows. Mesh concepts come first, then
 * point concepts.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.Mesh;
import dfki.km.medico.srdb.datatypes.Point3D;
import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;
import dfki.km.medico.srdb.gui.shared.GuiCommons;
import dfki.km.medico.srdb.gui.shared.JTableTools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class DetailedStatsDialog extends JInternalFrame
{

    private static final long serialVersionUID = -7181152423840947325L;

    /**
     * Holds both columns and all rows; it must exist before createTableModel runs, because that
     * method adds to it directly.
     */
    private DefaultTableModel model;

    private JTable table;

    public DetailedStatsDialog()
    {
        super("Detailed SRDB Stats");
        this.setResizable(true);
        this.setVisible(true);
        this.setClosable(true);
        this.setResizable(true);
        this.setMaximizable(true);
        this.setIconifiable(true);

        model = new DefaultTableModel();

        int width = 640;
        int height = 480;
        this.setSize(width, height);

        this.setLayout(new BorderLayout());

        // Must run after model is created and before the JTable is built on it; every row comes
        // from endpoint queries made here during construction.
        this.createTableModel();

        table = new JTable(model);
        JScrollPane scrollPane = new JScrollPane(table);
        this.add(scrollPane, BorderLayout.CENTER);

        this.add(getControlPanel(), BorderLayout.SOUTH);
    }

    private void createTableModel()
    {
        model.addColumn("Concept name");
        model.addColumn("Found in % of all volumes");

        // The pattern ".0" keeps one fraction digit and requires no integer digit, so 37.5 prints
        // as "37.5" and 0.5 prints as ".5".
        NumberFormat formatter = new DecimalFormat(".0");
        SRDBEndpoint endPoint = new SRDBEndpoint();
        // Denominator for every percentage: the number of image acquisition IDs, read once for all
        // rows.
        int totalNumberVolumes = SRDBStatisticsCommons
                .getImageAcquisitonIDs()
                .size();

        // organ type 2: mesh concepts
        Collection<String> meshConcepts = SRDBStatisticsCommons
                .getOrganTypes(Mesh.type);

        for (String concept : meshConcepts)
        {
            // Percentage is the size of getAll(concept, null) divided by the volume count, times
            // 100. Adding 0.0f forces float division, so 3 of 8 volumes gives 0.375 * 100, shown
            // as "37.5". With zero volumes the float division yields Infinity or NaN rather than
            // throwing.
            model
                    .addRow(new Object[]
                    {
                            GuiCommons.getAnatomicalEntityWithoutNamespace(concept),
                            formatter.format((endPoint.getAll(concept, null)
                                    .size() / (0.0f + totalNumberVolumes)) * 100) });
        }

        // organ type 1: point concepts
        Collection<String> pointConcepts = SRDBStatisticsCommons
                .getOrganTypes(Point3D.type);

        // Same formula as the mesh loop, so point-concept rows follow the mesh rows in the one
        // table.
        for (String concept : pointConcepts)
        {
            model
                    .addRow(new Object[]
                    {
                            GuiCommons.getAnatomicalEntityWithoutNamespace(concept),
                            formatter.format((endPoint.getAll(concept, null)
                                    .size() / (0.0f + totalNumberVolumes)) * 100) });
        }
    }

    private JPanel getControlPanel()
    {
        JPanel panel = new JPanel();

        JButton save2latex = new JButton("Save as Latex table");
        save2latex.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JFileChooser fileChooser = new JFileChooser();
                // A cancelled chooser or an empty selection falls to the else branch and shows the
                // message instead of writing.
                if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION && fileChooser.getSelectedFile() != null)
                {
                    try
                    {
                        JTableTools.jtable2Latex(model, fileChooser
                                .getSelectedFile()
                                .getAbsolutePath());
                    }
                    catch (IOException e1)
                    {
                        // A failed write is only printed to the error stream, and the user sees no
                        // message.
                        e1.printStackTrace();
                    }
                }
                else
                {
                    JOptionPane
                            .showMessageDialog(null, "You have to select a filename for storing the Latex table!");
                }
            }
        });
        panel.add(save2latex);

        return panel;
    }
}
