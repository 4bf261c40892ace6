/*
 * Shows the spatial entities the endpoint reports as duplicates and deletes them on request. The
 * find button queries and stores the list in duplicates. The delete button reuses that stored
 * list, querying only if none is stored yet, then deletes each entry and reports its ID. Each
 * button replaces the text area's content with its own output.
 */
package dfki.km.medico.srdb.gui.dialogs;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.datatypes.SpatialEntity;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A dialog that finds duplicate spatial entities and deletes them.
 */
public class DuplicatesCheckDialog extends JInternalFrame
{

    private static final long serialVersionUID = -7359267756764572258L;

    private JTextArea textArea;

    private SRDBEndpoint endpoint;

    /**
     * Null until the first query. It is never reset, so later delete presses work on the same list
     * until Find duplicates runs again.
     */
    private List<SpatialEntity> duplicates = null;

    public DuplicatesCheckDialog()
    {
        super("Remove duplicates");

        this.setLayout(new BorderLayout());
        this.setResizable(true);
        this.setVisible(true);
        this.setClosable(true);
        this.setResizable(true);
        this.setMaximizable(true);
        this.setIconifiable(true);

        int width = 640;
        int height = 480;
        this.setSize(width, height);

        this.add(getControlPanel(), BorderLayout.SOUTH);

        textArea = new JTextArea();
        textArea.setText("Not yet checked.");

        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createTitledBorder("Results"), BorderFactory
                .createEmptyBorder(3, 3, 3, 3)));

        this.add(scrollPane, BorderLayout.CENTER);
        endpoint = new SRDBEndpoint();
    }

    private JComponent getControlPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout());

        JButton findDuplicatesButton = new JButton("Find duplicates");
        findDuplicatesButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                textArea.setText("Searching for duplicates...");

                // Stores the result for the delete button; an empty list leaves the text area
                // blank.
                duplicates = endpoint.findDuplicates();

                StringBuffer buffer = new StringBuffer();
                for (SpatialEntity s : duplicates)
                {
                    buffer.append(s.toString());
                    buffer.append("\n\n");
                }
                textArea.setText(buffer.toString());
            }
        });
        panel.add(findDuplicatesButton);

        JButton deleteDuplicatesButton = new JButton("Delete duplicates");
        deleteDuplicatesButton.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                // Allows deletion without a prior search, and the fetched list is stored for later
                // presses as well.
                if (duplicates == null)
                    duplicates = endpoint.findDuplicates();

                StringBuffer buffer = new StringBuffer();
                for (SpatialEntity s : duplicates)
                {
                    // Appended before the delete call, so the text lists every entity the loop
                    // reached.
                    buffer.append("Deleted SpatialEntity with ID " + s.getId());
                    buffer.append("\n\n");
                    endpoint.delete(s);
                }
                textArea.setText(buffer.toString());
            }
        });
        panel.add(deleteDuplicatesButton);

        return panel;
    }
}
