/*
 * Swing box that lists image acquisition IDs from SRDBStatisticsCommons in a multi-select list,
 * optionally with Select all and Select none buttons. IDs are shown and returned unchanged. The
 * first ID is selected on creation.
 */
package dfki.km.medico.srdb.gui.shared;

import dfki.km.medico.srdb.gui.SRDBStatisticsCommons;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ImageAcquisionIDList extends Box {

	private static final long serialVersionUID = -1347728817560750986L;
	private String[] items;
	private JList jList;

	public ImageAcquisionIDList() {
		// The default shows the selection buttons.
		this(true);
	}

	public ImageAcquisionIDList(boolean showControls) {
		super(BoxLayout.Y_AXIS);
		// Built before the buttons and before the default selection below, since both use items
		// and jList.
		add(getListComponent());
		if (showControls)
			add(getControlComponent());

		setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Image Acquisition IDs"), BorderFactory
				.createEmptyBorder(3, 3, 3, 3)));
		
		// if elements are found, use the first one as default start point
		if ( items.length > 0)
			jList.setSelectedIndex(0);
	}

	private JComponent getControlComponent() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());

		JButton selectAllButton = new JButton("Select all");
		selectAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// items and the list share one array, so rows 0 to items.length - 1 are every ID.
				jList.setSelectionInterval(0, items.length - 1);
			}
		});
		panel.add(selectAllButton);

		JButton selectNoneButton = new JButton("Select none");
		selectNoneButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jList.clearSelection();
			}
		});
		panel.add(selectNoneButton);

		return panel;
	}

	private JComponent getListComponent() {
		Collection<String> itemCollection = SRDBStatisticsCommons
				.getImageAcquisitonIDs();

		items = new String[itemCollection.size()];
		// toArray fills the presized array when it fits, so items holds every ID in collection
		// order.
		items = itemCollection.toArray(items);

		jList = new JList(items);

		JScrollPane scrollingList = new JScrollPane(jList);

		return scrollingList;
	}

	public Object[] getSelectedItems() {
		// Returns the selected IDs as shown, in list order. The result is empty when nothing is
		// selected.
		return jList.getSelectedValues();
	}
}
