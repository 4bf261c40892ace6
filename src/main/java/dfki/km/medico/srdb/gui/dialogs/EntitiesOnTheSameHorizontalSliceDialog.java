/*
 * Lists the spatial entities the endpoint reports on a horizontal slice within one selected image
 * acquisition. The slice is set by a Z-position slider and a thickness slider. Releasing either
 * slider echoes its value into that slider's text field and calls updateResults, which passes both
 * current slider values and the first selected acquisition ID to the endpoint. Each result becomes
 * a fresh table model that is swapped into the table.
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A dialog that lists the entities lying on a horizontal slice, chosen by its
 * Z coordinate and thickness.
 */
public class EntitiesOnTheSameHorizontalSliceDialog extends JInternalFrame
{

    private static final long serialVersionUID = -8038695657118951896L;

    private SRDBEndpoint endpoint;

    /**
     * Built with false; only the first selected item is passed to the query.
     */
    private ImageAcquisionIDList imageAcquisionIDList;

    /**
     * Slice Z coordinate, ranging from 0 to 300 and starting at 50.
     */
    private JSlider positionSlider;

    /**
     * Passed as the slice thickness argument, ranging from 0 to 100 and starting at 50.
     */
    private JSlider thicknessSlider;

    /**
     * Replaced by each new result model; it stays empty until the first query.
     */
    private SpatialEntityTableModel model;

    private JTable table;

    public EntitiesOnTheSameHorizontalSliceDialog()
    {
        super("Entities on the same horizontal slice");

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

        // These builders assign positionSlider and thicknessSlider, which updateResults reads, so
        // they must run before any query.
        controlPanel.add(getSlicePositionSlider());
        controlPanel.add(getSliceThicknessSlider());

        this.add(controlPanel, BorderLayout.WEST);

        imageAcquisionIDList = new ImageAcquisionIDList(false);
        this.add(imageAcquisionIDList, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createTitledBorder("Results"), BorderFactory
                .createEmptyBorder(3, 3, 3, 3)));

        this.add(scrollPane, BorderLayout.CENTER);

        // Assigned last; the listeners only fire on later value changes, so it is set before
        // updateResults runs.
        endpoint = new SRDBEndpoint();
    }

    private JComponent getSlicePositionSlider()
    {
        Box box = new Box(BoxLayout.Y_AXIS);
        box.setBorder(BorderFactory
                .createCompoundBorder(BorderFactory
                        .createTitledBorder("Z coord."), BorderFactory
                        .createEmptyBorder(3, 3, 3, 3)));

        final JTextField positionLabel = new JTextField();
        positionLabel.setPreferredSize(new Dimension(40, 20));

        this.positionSlider = new JSlider(JSlider.VERTICAL, 0, 300, 50);
        positionSlider.setPaintTicks(true);
        int tickSpacing = 100;
        positionSlider.setMajorTickSpacing(tickSpacing);
        positionSlider.setPaintLabels(true);
        tickSpacing = 25;
        positionSlider.setMinorTickSpacing(tickSpacing);
        positionSlider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                JSlider slider = (JSlider) evt.getSource();
                // Runs one query per released drag and ignores intermediate knob positions.
                if (!slider.getValueIsAdjusting())
                {
                    positionLabel.setText(slider.getValue() + "");
                    updateResults();
                }
            }
        });

        // Setting the text does not fire the listener, so building the dialog runs no query.
        positionLabel.setText(positionSlider.getValue() + "");

        box.add(positionSlider);
        box.add(Box.createVerticalStrut(3));
        box.add(positionLabel);

        return box;
    }

    private JComponent getSliceThicknessSlider()
    {
        Box box = new Box(BoxLayout.Y_AXIS);
        box.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createTitledBorder("delta"), BorderFactory
                .createEmptyBorder(3, 3, 3, 3)));

        final JTextField thicknessLabel = new JTextField();
        thicknessLabel.setPreferredSize(new Dimension(40, 20));

        // Thickness ranges from 0 to 100, starting at 50, with labels every 20 and minor ticks
        // every 10.
        this.thicknessSlider = new JSlider(JSlider.VERTICAL, 0, 100, 50);
        thicknessSlider.setPaintTicks(true);
        thicknessSlider.setMajorTickSpacing(20);
        thicknessSlider.setPaintLabels(true);
        thicknessSlider.setMinorTickSpacing(10);
        thicknessSlider.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                JSlider slider = (JSlider) evt.getSource();
                // Follows the same release-only rule as the position slider, and each release
                // re-queries with both current slider values.
                if (!slider.getValueIsAdjusting())
                {
                    thicknessLabel.setText(slider.getValue() + "");
                    updateResults();
                }
            }
        });

        thicknessLabel.setText(thicknessSlider.getValue() + "");

        box.add(thicknessSlider);
        box.add(Box.createVerticalStrut(3));
        box.add(thicknessLabel);

        return box;
    }

    private void updateResults()
    {
        // The first two arguments are fixed at 0.0f; only the Z value and thickness come from the
        // sliders. No selection check comes first, so with no acquisition ID selected, index 0 of
        // the empty array throws ArrayIndexOutOfBoundsException.
        SpatialSearchResultList entitiesOnSameHorizontalSlice = endpoint
                .getEntitiesOnHorizontalSlice(0.0f, 0.0f, positionSlider.getValue(),
                        thicknessSlider.getValue(),
                        (String) imageAcquisionIDList.getSelectedItems()[0]);

        SpatialEntityTableModel newModel = new SpatialEntityTableModel();
        // Iterates the result list directly, and rows keep the order the list yields.
        for (SpatialSearchResult s : entitiesOnSameHorizontalSlice)
        {
            newModel.addRow(s.getTableRow());
        }
        // Replacing the model drops every row from the previous query at once.
        table.setModel(newModel);

        // Must follow setModel so column widths are measured on the new rows.
        GuiCommons.packColumns(table, 1);
        this.model = newModel;
    }
}
