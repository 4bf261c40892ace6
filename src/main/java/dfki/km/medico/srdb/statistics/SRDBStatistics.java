/*
 * Starts the statistics GUI: it loads the log4j settings, builds a 1400 by 1150 window whose menu
 * bar is a MainMenu and whose content is a desktop pane, and then runs a database connection check
 * and shows its result.
 */
package dfki.km.medico.srdb.statistics;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;

import org.apache.log4j.PropertyConfigurator;

import dfki.km.medico.srdb.gui.MainMenu;
import dfki.km.medico.srdb.gui.SRDBStatisticsRegistry;
import dfki.km.medico.srdb.gui.dialogs.CheckDBConnectionDialog;
import dfki.km.medico.srdb.gui.shared.GuiCommons;

/**
 * 
 * Opens a simple application window; the JMenuBar located at the top
 * is filled with function blocks of statistical analysis.
 * 		
 *
 */
public class SRDBStatistics {


	
	
	public static void main(String[] args) {
		
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
		JFrame frame = new JFrame("SRDBEndpointStatistics");
		frame.setJMenuBar(new MainMenu());

		JDesktopPane desktop = new JDesktopPane();
		// The desktop pane is registered with the registry singleton so that other code can reach
		// it from there.
		SRDBStatisticsRegistry.getInstance().setDesktop(desktop);
		frame.add(desktop);
		
		
		frame.setSize(1400,1150);
		frame.setVisible(true);

		CheckDBConnectionDialog check = new CheckDBConnectionDialog();
		GuiCommons.makeFrame(check);
		check.performCheck();
		check.displayResult();
		
	}
}
