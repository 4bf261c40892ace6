/*
 * Filters parsed logs into one category and renders that category as a DOM element. A subclass
 * supplies hasCondition, and addLog keeps only the parsers that pass it. toXML later turns the
 * kept set into one child element per log, carrying its file path, its error text and its stdout
 * text.
 */
package dfki.km.medico.srdb.logparser;

import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract class to implement to find out statistics of the logfiles.<br/>
 * E.g. to count the errors and the stdout logs. Registering the subclass to the {@link LogFinder#LogFinder(java.io.File, List)}-constructor you'll
 * get a categorized list. With {@link LogCollector#toXML(Document)} the list can be saved as XML List. 
 */
public abstract class LogCollector {
	/**
	 * A log is added with {@link LogCollector#hasCondition(LogParser)} true
	 */
	private Set<LogParser> logs = new HashSet<LogParser>();
	/**
	 * will be used as the XML tag and as the prefix of the entry tags
	 */
	private final String type;

	public LogCollector(String type) {
		this.type = type;
	}

	/**
	 * Decides whether a parsed log belongs to this category; LogFinder calls it through addLog
	 * only after LogParser.read has filled the texts.
	 */
	protected abstract boolean hasCondition(LogParser log);

	/**
	 * Adds the log depending to {@link LogCollector#hasCondition(LogParser)} to a list
	 * 
	 * @param log
	 */
	public void addLog(LogParser log) {
		if (hasCondition(log)) {
			// LogParser does not define equals or hashCode, so the set compares by identity:
			// adding the same instance again does nothing, but a new parser for the same file is
			// stored again.
			logs.add(log);
		}
	}

	/**
	 * @return all logs with matching condition. The list can grow, using the {@link #addLog(LogParser)}-Method with a logfile with true
	 *         condition 
	 */
	public Set<LogParser> getLogs() {
		return logs;
	}
	
	public void setLogs(Set<LogParser> logs)
	{
		// Replaces the set reference itself, so later addLog calls write into the set passed in
		// here.
		this.logs = logs;
	}
	
	/**
	 * Creates an XML Node, with childs for each log element.
	 * <br/> <b>&lt;Type&gt; / &lt;Type&gt;n / &lt;error&gt; / &lt;stdout&gt; </b>
	 * <br/><b>Type:</b> The type identifier from the constructor {@link LogCollector#LogCollector(String)}
	 * <br/><b>n:</b> The n-th errorlog entry, starting with 1
	 * <br/><b>error:</b> The errortext from{@link LogParser#getError()}
	 * <br/><b>stdout:</b> The standard out text from {@link LogParser#getStdout()}
	 * @param doc
	 * @return
	 * @throws ParserConfigurationException 
	 */
	public Element toXML(Document doc) throws ParserConfigurationException{
		Element root = doc.createElement(type);
		
		Element elem = null;
		Element error = null;
		Element stdout = null;
		
		int i = 1;
		
		for (LogParser log : logs) {
			// Child tags are numbered from 1 in the set's iteration order. For example, type
			// ErrorLogs with two logs gives ErrorLogs1 and ErrorLogs2. Because a HashSet has no
			// fixed order, which log gets which number can change between runs.
			elem = doc.createElement(type + (i++));
			error = doc.createElement("error");
			stdout = doc.createElement("stdout");
			elem.setAttribute("file", log.getLogFile().toString());
			stdout.appendChild(doc.createTextNode(log.getStdout()));
			error.appendChild(doc.createTextNode(log.getError()));
			// The error element is appended before stdout; LogPanelListModel reads the first child
			// as the error and its next sibling as stdout, so this order must stay.
			elem.appendChild(error);
			elem.appendChild(stdout);
			root.appendChild(elem);			
		}
		
		return root;
	}
}
