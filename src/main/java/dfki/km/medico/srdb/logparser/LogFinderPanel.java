/*
 * A Swing panel that lists the entries of the log summary in two lists, standard out logs and
 * error logs, with a button that starts a rebuild. Its data comes from
 * LogsChangeListener.getLogOverview, whose category nodes are routed by name into two
 * LogPanelListModel instances. Each model also listens for double clicks on its own list.
 * initLists runs once in the constructor and again whenever the owning frame rebuilds, and the
 * count getters read the models' sizes.
 */
package dfki.km.medico.srdb.logparser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The panel to be viewed by The {@link LogFinderGui}
 * Panel to build, read and preview log summary files
 * It contains the two {@link JList} elements for storing the Log summaries in the POJOS.
 * <br/>Each call of {@link LogFinderPanel#initLists()} resets and refills the lists.
 */
public class LogFinderPanel extends JPanel {
	private static final Logger logger = Logger.getLogger(LogFinderPanel.class);
	private static final long serialVersionUID = 5953883068752373104L;
	/**
	 * Starts (re-)building the log statistics
	 */
	private JButton start;
	/**
	 * List with error logs
	 */
	private final LogPanelListModel errorLogs;
	/**
	 * List with standard out logs
	 */
	private final LogPanelListModel stdoutLogs;
	private JList errorLogsList;
	private JList stdoutLogsList;
	/**
	 * The listener, responsible for the log summary
	 */
	private final LogsChangeListener logsChangeListener;

	public LogFinderPanel(LogsChangeListener logsChangeListener) {
		setLayout(new BorderLayout());
		// The models must exist before makeOverviewPanel builds the JLists on them.
		errorLogs = new LogPanelListModel();
		stdoutLogs = new LogPanelListModel();
		// The listener must be set before makeButtonPanel registers it on the button.
		this.logsChangeListener = logsChangeListener;
		add(makeButtonPanel(), BorderLayout.SOUTH);
		add(makeOverviewPanel(), BorderLayout.CENTER);	
		initLists();
	}
	
	/**
	 * Inserts all log files into the {@link LogPanelListModel}
	 * @param node The is either the error node or stdout node
	 * @param listModel
	 */
	private void addLogsToJList(Node node, LogPanelListModel listModel){
		NodeList nodeList = node.getChildNodes();
		Node n = null;

		for (int i = 0; i < nodeList.getLength(); i++) {
			n = nodeList.item(i);
			// Inserting at i appends only when the model was empty before this node; initLists
			// clears both models first, so each list shows its entries in document order. Every
			// child must carry a file attribute, which LogCollector.toXML writes.
			listModel.add(i, n);
		}
	}
	
	/**
	 * 
	 * @return The number of error logs
	 */
	public int getErrorLogCount(){
		return errorLogs.getSize();
	}
	
	/**
	 * 
	 * @return The number of standard log files
	 */
	public int getStdOutLogCount(){
		return stdoutLogs.getSize();
	}

	/**
	 * Fetches data from the {@link LogsChangeListener} and puts it into the pojos
	 */
	public void initLists() {
		NodeList list = logsChangeListener.getLogOverview();
		
		//There is no log overview
		if(list == null){
			// Returning before the clear calls keeps whatever the lists showed before.
			return;
		}
		errorLogs.clear();
		stdoutLogs.clear();
		Node n = null;

		for (int i = 0; i < list.getLength(); i++) {
			n = list.item(i);
			// StdOutLogs and ErrorLogs are collector type names, and ErrorLogs comes from
			// LogErrorCollector. Any other child, including a text node whose DOM name is #text,
			// only logs a warning.
			if (n.getNodeName().equals("StdOutLogs")) {
				addLogsToJList(n, stdoutLogs);
			} else if (n.getNodeName().equals("ErrorLogs")) {
				addLogsToJList(n, errorLogs);
			} else {
				logger.warn("Unrecognized Log Type: " + n.getNodeName());
			}
		}
	}

	/**
	 * The button for (re-)making a log summary
	 * @return
	 */
	private JPanel makeButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		start = new JButton("(Re-)Build Log Statistics");
		// A click starts the rebuild through the shared LogsChangeListener.
		start.addActionListener(logsChangeListener);
		buttonPanel.add(start);

		return buttonPanel;
	}

	/**
	 * Creates a two scrollable lists for error logs and stdout logs. 
	 * A doubleclick opens a new frame containing a preview of the log
	 * @return
	 */
	private JPanel makeOverviewPanel() {
		JPanel overviewPanel = new JPanel();
		overviewPanel.setLayout(new GridLayout(2, 1));
		errorLogsList = new JList(errorLogs);
		stdoutLogsList = new JList(stdoutLogs);
		// Each list uses its own model as its mouse listener, so a double click looks up the row
		// in the same model that fills that list.
		errorLogsList.addMouseListener(errorLogs);
		stdoutLogsList.addMouseListener(stdoutLogs);
		// Standard out is placed above errors in the two-row grid because scrollPane1 is added
		// first.
		JScrollPane scrollPane1 = new JScrollPane(stdoutLogsList);
		JScrollPane scrollPane2 = new JScrollPane(errorLogsList);

		scrollPane1.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Standard Out Logs"), BorderFactory
				.createEmptyBorder(3, 3, 3, 3)));
		scrollPane2.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder("Error Logs"), BorderFactory
				.createEmptyBorder(3, 3, 3, 3)));

		overviewPanel.add(scrollPane1);
		overviewPanel.add(scrollPane2);
		
		return overviewPanel;
	}

	public static void main(String[] args) {
		
	}
}
