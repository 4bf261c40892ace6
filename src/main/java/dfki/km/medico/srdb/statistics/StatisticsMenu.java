/*
 * A menu bar with a File menu holding Quit and a Statistics menu holding Show all meshes; both
 * items send their action command to one shared StatisticsMenuActionListener, which dispatches on
 * the command string.
 */
package dfki.km.medico.srdb.statistics;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class StatisticsMenu extends JMenuBar {

	private static final long serialVersionUID = 5924424403671595400L;
	private ActionListener actionListener = new StatisticsMenuActionListener();

	public StatisticsMenu() {
		add(getFileMenu());
		add(getStatisticsMenu());
	}

	/** File Menu */
	private JMenu getFileMenu() {
		JMenu menu = new JMenu("File");

		JMenuItem quitItem = new JMenuItem("Quit");
		// This string must match what StatisticsMenuActionListener compares against; any other
		// value is only logged as an error there.
		quitItem.setActionCommand("quit");
		quitItem.addActionListener(actionListener);

		menu.add(quitItem);

		return menu;
	}
	
	private JMenu getStatisticsMenu(){
		JMenu menu = new JMenu("Statistics");
		
		JMenuItem showAllMeshes = new JMenuItem("Show all meshes");
		showAllMeshes.setActionCommand("showAllMeshes");
		showAllMeshes.addActionListener(actionListener);
		
		menu.add(showAllMeshes);
		
		return menu;
	}

}
