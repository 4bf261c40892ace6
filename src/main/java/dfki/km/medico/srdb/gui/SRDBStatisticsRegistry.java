package dfki.km.medico.srdb.gui;

import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;

import org.apache.log4j.Logger;

/**
 * Singleton design pattern
 */
public class SRDBStatisticsRegistry {
	
	private static final Logger logger = Logger.getLogger(SRDBStatisticsRegistry.class);
	/**
	 * Lazy initialization without synchronization; getInstance is only safe when called from one
	 * thread, such as the Swing event thread.
	 */
	private static SRDBStatisticsRegistry instance = null; // needed for the singleton pattern
	private JDesktopPane desktop;
	
	/**
	 * Needed for Singleton
	 * @return singleton instance 
	 */
	public static SRDBStatisticsRegistry getInstance() {
		
		if (instance == null) {
			instance = new SRDBStatisticsRegistry();
		}
		
		return instance;
	}

	/**
	 * @return the desktop
	 */
	public JDesktopPane getDesktop() {
		return desktop;
	}

	/**
	 * @param desktop the desktop to set
	 */
	public void setDesktop(JDesktopPane desktop) {
		this.desktop = desktop;
	}

	/**
	 * Always returns null. Adding to the desktop fails if setDesktop has not been called yet.
	 */
	public JFrame makeFrame(JInternalFrame frame) {
		
		try {
			frame.setVisible(true);
			SRDBStatisticsRegistry.getInstance().getDesktop().add(frame);
			// Selecting the frame can be vetoed; in that case the frame has already been added and
			// stays visible, and only the veto is logged.
			frame.setSelected(true);
			return null;
		} catch (PropertyVetoException e1) {
			logger.error("Could not select the new frame", e1);
			return null;
		}
	}
}
