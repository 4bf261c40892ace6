package dfki.km.medico.srdb.statistics;

import javax.swing.JDesktopPane;

/**
 * Container for global accessable variables, methods
 * and objects
 * 
 */
public class SRDBStatisticsRegistry {

	private static SRDBStatisticsRegistry instance = null;

	private JDesktopPane desktop;

	public static SRDBStatisticsRegistry getInstance() {
		if (instance == null)
			instance = new SRDBStatisticsRegistry();
		return instance;
	}

	protected SRDBStatisticsRegistry() {

	}

	
	/**
	 * Sets the desktop pane to which the internal frames
	 * of the statistics window are added.
	 * 
	 * @param desktop
	 */
	public void setDesktop(JDesktopPane desktop) {
		this.desktop = desktop;
	}
	
	/**
	 * Returns the desktop pane. No check will be made
	 * whether it has been set before.
	 */
	public JDesktopPane getDesktop() {
		return this.desktop;
	}
}
