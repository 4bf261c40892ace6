/*
 * Listens for GUI actions that refresh the log views. On each action it has the finder search for
 * logs and rebuild its log overview, then tells the GUI to rebuild itself. It also exposes the
 * finder's overview as a node list.
 */
package dfki.km.medico.srdb.logparser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LogsChangeListener implements ActionListener {
	
	private static final Logger logger = Logger.getLogger(LogsChangeListener.class);
	
	private LogFinder logFinder;
	private LogFinderGui logFinderGui;
	
	public LogsChangeListener(LogFinderGui logFinderGui, LogFinder logFinder) {
		this.logFinder = logFinder;
		this.logFinderGui = logFinderGui;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		logFinder.findLogs();
		try {
			logFinder.generateLogOverview();
		} catch (ParserConfigurationException e1) {
			logger.error("Could not parse the ouput file", e1);
		} catch (IOException e1) {
			logger.error("Could not read the data", e1);
		}
		// This runs even when overview generation failed and the error was only logged, so the GUI
		// is rebuilt from whatever state the finder holds.
		logFinderGui.constructGui();
	}

	public NodeList getLogOverview() {
		try {
			return logFinder.getLogOverview();
		} catch (ParserConfigurationException e) {
			logger.error("Could not parse log xml file", e);
		} catch (SAXException e) {
			logger.error("Could not load log xml file", e);
		} catch (IOException e) {
			logger.error("Could not read log xml file", e);
		}
		// Reached only after one of the failures above has been logged, so callers receive null
		// instead of an exception.
		return null;
	}
}
