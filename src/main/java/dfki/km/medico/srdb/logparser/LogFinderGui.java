/*
 * An internal frame that shows the log summary for one log file name as two lists next to a bar
 * chart and a pie chart of their sizes. The static factories pair a LogFinder for 3DConversion.log
 * or organDet.log with the same two collectors. The frame passes a LogsChangeListener holding
 * itself and the LogFinder into a LogFinderPanel. constructGui can be called again to refresh the
 * lists and rebuild the charts.
 */
package dfki.km.medico.srdb.logparser;

import dfki.km.medico.srdb.charts.SRDBChartPanel;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.evaluation.CountEval;
import dfki.km.medico.srdb.gui.SRDBStatisticsRegistry;

import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JInternalFrame;

import org.jfree.chart.JFreeChart;

/**
 * The GUI Logfinder which creates all repositories relevand Log Finder GUIs, as for organ detection and 3d to 1d conversion
 *
 */
public class LogFinderGui extends JInternalFrame {
	private static final long serialVersionUID = 8173310542878924508L;
	/**
	 * The panel with the log lists
	 */
	private LogFinderPanel logFinderPanel;
	/**
	 * The panel showing the charts
	 */
	private SRDBChartPanel chartPanel;
	
	/**
	 * Create a 3D to 1D logfinder gui 
	 * @return
	 */
	public static LogFinderGui get3DConversionGui(){
		// The order of collectors sets the order of the category elements in the written summary;
		// both factories use the same order.
		List<LogCollector> collector = new ArrayList<LogCollector>();
		collector.add(new LogWOErrorCollector());
		collector.add(new LogErrorCollector());
		LogFinder logfinder = new LogFinder("3DConversion.log", new File(SRDBConfig.getInstance().getLogFolder()) ,collector, new File(SRDBConfig.getInstance().getLogOverviewFolder()));
		return new LogFinderGui(logfinder);
	}
	/**
	 * Create an organd detection gui
	 * @return
	 */
	public static LogFinderGui getOrganDetectionGui(){
		List<LogCollector> collector = new ArrayList<LogCollector>();
		collector.add(new LogWOErrorCollector());
		collector.add(new LogErrorCollector());
		LogFinder logfinder = new LogFinder("organDet.log", new File(SRDBConfig.getInstance().getLogFolder()) ,collector, new File(SRDBConfig.getInstance().getLogOverviewFolder()));
		return new LogFinderGui(logfinder);
	}

	/**
	 * Builds Logfinder Gui with listener and visibility
	 * @param logFinder The resident logFinder from the backend
	 */
	public LogFinderGui(LogFinder logFinder) {
		super("Log Analyzer");
		
		//creates the logFinderPanel with listener
		logFinderPanel = new LogFinderPanel(new LogsChangeListener(this, logFinder));
		add(logFinderPanel);		
		// The panel's constructor has already filled its lists once; constructGui fills them again
		// before reading the counts for the charts.
		constructGui();
		
		setLayout(new GridLayout(1, 2));
		setResizable(true);
		setVisible(true);
		setClosable(true);
		setResizable(true);
		setMaximizable(true);
		setIconifiable(true);
		int width = 1024;
		int height = 600;
		setSize(width, height);
		
		// Registration comes last, after the frame is sized and configured.
		SRDBStatisticsRegistry.getInstance().makeFrame(this);
	}
	
	/**
	 * (Re)Constructs the frame, which includes reading most important information from the logeOverview-XML and building a chart
	 */
	public void constructGui(){
		// On a rebuild the old chart panel is removed first, so the frame never holds two chart
		// panels.
		if (chartPanel != null) {
			remove(chartPanel);
		}
		
		//Reading the XML an receiving the relevant information
		logFinderPanel.initLists();
		Map<String, Integer> frequencies = new HashMap<String, Integer>();
		// The chart values are the current list sizes; for example, 3 error logs and 7 standard
		// out logs become the two values passed to CountEval for both charts.
		frequencies.put("Error Logs", logFinderPanel.getErrorLogCount());
		frequencies.put("Standard Out Logs", logFinderPanel.getStdOutLogCount());
		CountEval eval = new CountEval(frequencies, "Log Statistic");
		eval.evaluate();
		List<JFreeChart> charts = new ArrayList<JFreeChart>();
		charts.add(eval.createBarChart());
		charts.add(eval.createPieChart());
		chartPanel = new SRDBChartPanel(charts);
		add(chartPanel);
		// lays the frame out again, so a rebuild shows the new chart at once
		revalidate();
	}
}
