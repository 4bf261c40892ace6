/*
 * Handles menu commands by their string: "quit" exits with status 0, "showAllMeshes" opens a
 * ShowAllMeshes frame on the registry's desktop, and any other command is logged as an error.
 */
package dfki.km.medico.srdb.statistics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class StatisticsMenuActionListener implements ActionListener {

	private static final Logger logger = Logger.getLogger(StatisticsMenuActionListener.class.getCanonicalName());
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("quit")){
			System.exit(0);
		} else if (e.getActionCommand().equals("showAllMeshes")){
			logger.debug("showAllMeshes");
			// The registry's desktop must be set beforehand, since getDesktop does no check.
			SRDBStatisticsRegistry.getInstance().getDesktop().add(new ShowAllMeshes());
		} else {
			logger.error("cannot perform action '"+e.getActionCommand()+"'");
		}
	}

}
