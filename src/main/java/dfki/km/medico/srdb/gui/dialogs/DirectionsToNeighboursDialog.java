/*
 * Lets the user pick a 3D point with three vertical sliders and shows the three entities nearest
 * to it within one selected image acquisition. Releasing any slider echoes its value into that
 * slider's text field and calls updateResults. updateResults queries the endpoint with all three
 * current slider values and the first selected acquisition ID. Each query builds a fresh table
 * model and swaps it into the table, so earlier results are discarded, and the query time is
 * written to the performance logger.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.app.SpatialSearchResult;
import dfki.km.medico.srdb.app.SpatialSearchResultList;
import dfki.km.medico.srdb.gui.shared.GuiCommons;
import dfki.km.medico.srdb.gui.shared.ImageAcquisionIDList;
import dfki.km.medico.srdb.gui.shared.SpatialEntityTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * A dialog that lists the entities nearest to a point chosen with the X, Y
 * and Z sliders.
 */
public class DirectionsToNeighboursDialog extends JInternalFrame
{

    private static final long serialVersionUID = -8038695657118951896L;

    /**
     * Assigned at the end of the constructor; the slider listeners only run on later value
     * changes, so it is set before updateResults can use it.
     */
    private SRDBEndpoint endpoint;

    /**
     * Built with false; only its first selected item is used as the query scope.
     */
    private ImageAcquisionIDList imageAcquisionIDList;

    /**
     * Read by updateResults together with the Y and Z sliders, so changing any one slider
     * re-queries with all three current values.
     */
    private JSlider positionSliderX;

    private JSlider positionSliderY;

    private JSlider positionSliderZ;

    /**
     * Replaced on each update by the model just set on the table; the initial model stays empty
     * until the first query.
     */
    private SpatialEntityTableModel model;

    private JTable table;

    /**
     * log4j returns the same logger for the same name, so timings from this category can be routed
     * separately from other logging.
     */
    private static final Logger performanceLogger = Logger
            .getLogger("dfki.km.medico.srdb.performance");

    public DirectionsToNeighboursDialog()
    {
        super("Directions to anatomical neighbourhood");

        this.setResizable(true);
        this.setVisible(true);
        this.setClosable(true);
        this.setResizable(true);
        this.setMaximizable(true);
        this.setIconifiable(true);

        int width = 800;
        int height = 480;
        this.setSize(width, height);

        model = new SpatialEntityTableModel();
        table = new JTable(model);

        this.setLayout(new BorderLayout());

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout());

        // These builders assign the slider fields as a side effect, and updateResults reads those
        // fields, so the builders must run before any query.
        controlPanel.add(getSlicePositionSliderX());
        controlPanel.add(getSlicePositionSliderY());
        controlPanel.add(getSlicePositionSliderZ());

        this.add(controlPanel, BorderLayout.WEST);

        imageAcquisionIDList = new ImageAcquisionIDList(false);
        this.add(imageAcquisionIDList, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createTitledBorder("Results"), BorderFactory
                .createEmptyBorder(3, 3, 3, 3)));

        this.add(scrollPane, BorderLayout.CENTER);

        endpoint = new SRDBEndpoint();
    }

    private JComponent getSlicePositionSliderX()
    {
        Box box = new Box(BoxLayout.Y_AXIS);
        box.setBorder(BorderFactory
                .createCompoundBorder(BorderFactory
                        .createTitledBorder("X"), BorderFactory
                        .createEmptyBorder(3, 3, 3, 3)));

        final JTextField positionLabel = new JTextField();
        positionLabel.setPreferredSize(new Dimension(40, 20));

        // Range 0 to 400, starting at 50. The Y and Z sliders use the same start and tick spacing,
        // with ranges 0 to 300 and 0 to 600.
        this.positionSliderX = new JSlider(JSlider.VERTICAL, 0, 400, 50);
        positionSliderX.setPaintTicks(true);
        int tickSpacing = 100;
        positionSliderX.setMajorTickSpacing(tickSpacing);
        positionSliderX.setPaintLabels(true);
        // The variable is reused, giving labelled major ticks every 100 and minor ticks every 25.
        tickSpacing = 25;
        positionSliderX.setMinorTickSpacing(tickSpacing);
        positionSliderX.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                JSlider slider = (JSlider) evt.getSource();
                // Skips events while the knob is still being dragged, so a query runs once per
                // release rather than once per intermediate value.
                if (!slider.getValueIsAdjusting())
                {
                    // The text field only mirrors the slider; typing into it neither moves the
                    // slider nor triggers a query.
                    positionLabel.setText(slider.getValue() + "");
                    updateResults();
                }
            }
        });

        // Shows the starting value. Setting text does not fire the slider's change listener, so no
        // query runs while the dialog is built.
        positionLabel.setText(positionSliderX.getValue() + "");

        box.add(positionSliderX);
        box.add(Box.createVerticalStrut(3));
        box.add(positionLabel);

        return box;
    }

    private JComponent getSlicePositionSliderY()
    {
        Box box = new Box(BoxLayout.Y_AXIS);
        box.setBorder(BorderFactory
                .createCompoundBorder(BorderFactory
                        .createTitledBorder("Y"), BorderFactory
                        .createEmptyBorder(3, 3, 3, 3)));

        final JTextField positionLabel = new JTextField();
        positionLabel.setPreferredSize(new Dimension(40, 20));

        // Y range is 0 to 300, starting at 50; the release-only listener below matches the X
        // slider's.
        this.positionSliderY = new JSlider(JSlider.VERTICAL, 0, 300, 50);
        positionSliderY.setPaintTicks(true);
        int tickSpacing = 100;
        positionSliderY.setMajorTickSpacing(tickSpacing);
        positionSliderY.setPaintLabels(true);
        tickSpacing = 25;
        positionSliderY.setMinorTickSpacing(tickSpacing);
        positionSliderY.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                JSlider slider = (JSlider) evt.getSource();
                if (!slider.getValueIsAdjusting())
                {
                    positionLabel.setText(slider.getValue() + "");
                    updateResults();
                }
            }
        });

        positionLabel.setText(positionSliderY.getValue() + "");

        box.add(positionSliderY);
        box.add(Box.createVerticalStrut(3));
        box.add(positionLabel);

        return box;
    }

    private JComponent getSlicePositionSliderZ()
    {
        Box box = new Box(BoxLayout.Y_AXIS);
        box.setBorder(BorderFactory
                .createCompoundBorder(BorderFactory
                        .createTitledBorder("Z"), BorderFactory
                        .createEmptyBorder(3, 3, 3, 3)));

        final JTextField positionLabel = new JTextField();
        positionLabel.setPreferredSize(new Dimension(40, 20));

        // Z range is 0 to 600, starting at 50, the widest of the three axes.
        this.positionSliderZ = new JSlider(JSlider.VERTICAL, 0, 600, 50);
        positionSliderZ.setPaintTicks(true);
        int tickSpacing = 100;
        positionSliderZ.setMajorTickSpacing(tickSpacing);
        positionSliderZ.setPaintLabels(true);
        tickSpacing = 25;
        positionSliderZ.setMinorTickSpacing(tickSpacing);
        positionSliderZ.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                JSlider slider = (JSlider) evt.getSource();
                if (!slider.getValueIsAdjusting())
                {
                    positionLabel.setText(slider.getValue() + "");
                    updateResults();
                }
            }
        });

        positionLabel.setText(positionSliderZ.getValue() + "");

        box.add(positionSliderZ);
        box.add(Box.createVerticalStrut(3));
        box.add(positionLabel);

        return box;
    }

    /**
     * Runs a query for the 3 entities nearest the slider point within the first selected
     * acquisition ID. With no selected item the user is told so and the table stays as it is.
     */
    private void updateResults()
    {
        if (imageAcquisionIDList.getSelectedItems().length == 0)
        {
            JOptionPane.showMessageDialog(null, "You have to select at least one Image Acquisition ID from the list!");
            return;
        }

        // Wall-clock start for timing only the getNearestN call, not the table rebuild that
        // follows.
        long start = System.currentTimeMillis();

        // Requests exactly 3 results at the integer slider coordinates. With several IDs selected,
        // only index 0 is passed and the rest are ignored.
        SpatialSearchResultList nearestEntities = endpoint
                .getNearestN(positionSliderX.getValue(), positionSliderY
                        .getValue(), positionSliderZ.getValue(), 3,
                        (String) imageAcquisionIDList.getSelectedItems()[0]);

        performanceLogger.info("getNearestN() call took "
                + (System.currentTimeMillis() - start) + " ms");

        SpatialEntityTableModel newModel = new SpatialEntityTableModel();
        // Rows are appended in the order the result list returns them.
        for (SpatialSearchResult ssr : nearestEntities
                .getSpatialSearchResultList())
        {
            newModel.addRow(ssr.getTableRow());
        }
        // Swapping in a new model, rather than clearing the old one, drops all previous rows at
        // once.
        table.setModel(newModel);

        // Resizes columns to the new content; it must follow setModel so it measures the new rows.
        GuiCommons.packColumns(table, 1);
        this.model = newModel;
    }
}
