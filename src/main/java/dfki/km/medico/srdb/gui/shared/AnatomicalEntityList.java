/*
 * Swing box that shows organ types from SRDBStatisticsCommons in a multi-select list, with buttons
 * to select all or none. Names are shown without their namespace, and the namespace is put back
 * when the selection is read. Users see short names, while callers get full ones.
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

public class AnatomicalEntityList extends Box {

	private static final long serialVersionUID = -1347728817560750986L;
	private String[] items;
	private JList jList;

	public AnatomicalEntityList() {
		super(BoxLayout.Y_AXIS);
		// The list must be built first because it sets items and jList, which the button listeners
		// read.
		add(getListComponent());
		add(getControlComponent());

		setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Anatomical Entities"), BorderFactory
				.createEmptyBorder(3, 3, 3, 3)));
	}

	private JComponent getControlComponent() {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());

		JButton selectAllButton = new JButton("Select all");
		selectAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Selects rows 0 to the last index. items and the list hold the same entries in
				// the same order, so this covers every row.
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
				.getOrganTypes();

		// The array is sized to the collection, and i walks it in the collection's iteration
		// order.
		items = new String[itemCollection.size()];
		int i = 0;
		for (String itemString : itemCollection) {
			items[i] = GuiCommons.getAnatomicalEntityWithoutNamespace(itemString);
			i++;
		}
		jList = new JList(items);

		JScrollPane scrollingList = new JScrollPane(jList);

		return scrollingList;
	}

	public Object[] getSelectedItems() {
		// Each selected short name is turned back into its namespaced form. The result has one
		// entry per selected row, in list order, and is empty when nothing is selected.
		Object[] result = new Object[jList.getSelectedValues().length];
		for (int i = 0; i < jList.getSelectedValues().length; i++) {
			result[i] = GuiCommons.getAnatomicalEntityWithNamespace(jList.getSelectedValues()[i].toString());
		}
		return result;
	}
}
