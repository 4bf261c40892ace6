package dfki.km.medico.srdb.statistics;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;

/**
 * 
 * Opens a simple application window; the JMenuBar located at the top
 * is filled with function blocks of statistical analysis.
 * 		
 *
 */
public class SRDBStatistics {


	
	
	public static void main(String[] args) {
		
		JFrame frame = new JFrame("SRDBEndpointStatistics");
		frame.setJMenuBar(new StatisticsMenu());

		JDesktopPane desktop = new JDesktopPane();
		SRDBStatisticsRegistry.getInstance().setDesktop(desktop);
		frame.add(desktop);
		
		
		frame.setSize(300,300);
		frame.setVisible(true);
		
	}
}
