/*
 * Gathers one named log file from each subfolder of a log root, sorts the parsed logs into
 * collectors, and writes or reads the XML summary built from them. findLogs gets the folders from
 * FolderDetector, parses the file in each with LogParser and offers every parser to every
 * collector. generateLogOverview then serializes all collectors under a LogFiles root into
 * <fileName>.xml. getLogOverview reads that summary back from the folder set in SRDBConfig and
 * returns the root's children for LogFinderPanel. The collectors are shared across these calls;
 * findLogs empties them before refilling them.
 */
package dfki.km.medico.srdb.logparser;

import dfki.km.medico.datageneration.filesystem.FolderDetector;
import dfki.km.medico.srdb.config.SRDBConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The class which creates the {@link LogParser} out of the given logfile and it collectors within the file structure
 *
 */
public class LogFinder extends Thread{
	private static final Logger logger = Logger.getLogger(LogFinder.class);
	/**
	 * the logfile name e.g. 3Dconversion.log
	 */
	private final String fileName;
	/**
	 * List of collecters
	 */
	private final List<LogCollector> collectors;
	/**
	 * The folder the log overview XML file is written to
	 */
	private final File logOverviewFolder;
	/**
	 * The place where all the logfolders are residing
	 */
	private final File logFolder;

	/**
	 * Constructing a {@link LogFinder} instance for a faster instantiating
	 * @param logStatsFile The log summary folder
	 * @param collectors A list of all collectors
	 */
	public LogFinder(File logStatsFile, List<LogCollector> collectors){
		// Leaves logFolder null; the summary is the one of 3DConversion.log, as in main, so only the
		// collectors and the overview folder are given.
		this("3DConversion.log", null, collectors, logStatsFile);
	}
	
	/**
	 * Creates a folder detector and logs statistics due to the collectors
	 * @param fileName log file name
	 * @param logFolder the folder which contains all repositories with one specific log file each
	 * @param collectors A List of LogCollectors where all logs which fullfils the condition depending on the LogCollector throughout all repositories are saved
	 * @param logOverviewFolder The folder of the log summary XML file
	 */
	public LogFinder(String fileName, File logFolder, List<LogCollector> collectors, File logOverviewFolder) {
		this.fileName = fileName;
		this.logFolder = logFolder;
		this.logOverviewFolder = logOverviewFolder;
		this.collectors = collectors;		
	}

	public List<File> determineFolders() {
		// The detector gets both the root folder and the log file name, and the list it returns
		// after detectSubFolders is what findLogs walks.
		FolderDetector det = new FolderDetector(logFolder, fileName);
		det.detectSubFolders();
		return det.getList();
	}
		
	/**
	 * 
	 * This method starts the log statistics methods. First the log file path list is generated. The list contains all
	 * files with the given file name. In the second step all LogParser instances are generated and added to the collectors,
	 * which are emptied first, so a second call does not add the logs again.
	 */
	public void findLogs() {
		for (LogCollector collector : collectors) {
			collector.getLogs().clear();
		}
		List<File> folders = determineFolders();
		LogParser parser = null;
		File logFile = null;
		for (File folder : folders) {
			logger.info("Searching in: " + folder);
			logFile = lookForLogs(folder);
			// lookForLogs returns null only for entries that are not directories.
			if (logFile == null) {
				logger.warn("Found no log file in folder: " + folder);
				continue;
			}
			logger.info("Found file: " + logFile);

			// Each folder gets a new parser, and that same instance goes to every collector, so
			// one log can belong to several categories at once.
			parser = new LogParser(logFile);
			// read must run before addLog, because collectors judge a parser by its error and
			// stdout texts, which stay empty until then.
			parser.read();

			for (LogCollector collector : collectors) {
				collector.addLog(parser);
			}
		}
	}
	
	/**
	 * Internal step 2 to {@link LogFinder#findLogs()}
	 * 
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	public void generateLogOverview() throws ParserConfigurationException, IOException{
		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder docBuilder = factory.newDocumentBuilder();

		Document doc = docBuilder.newDocument();
		Element root = doc.createElement("LogFiles");
		doc.appendChild(root);
		// Each collector adds one child of LogFiles, in list order, named after its type.
		for (LogCollector collector : collectors) {
			root.appendChild(collector.toXML(doc));
		}

		XMLSerializer serializer = new XMLSerializer();

		// The summary is named after the log file; for example, 3DConversion.log becomes
		// 3DConversion.log.xml in the overview folder.
		File logOverviewFile = new File(logOverviewFolder, fileName + ".xml");
		FileWriter writer = new FileWriter(logOverviewFile);
		try {
			serializer.setOutputCharStream(writer);
			serializer.serialize(doc);
		} finally {
			writer.close();
		}
	}
	
	/**
	 * Returns all root nodes with the different sorts, e.g StdOutLogs Tag
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public NodeList getLogOverview() throws ParserConfigurationException, SAXException, IOException {
		// initialize
		File logXmlFile = new File(
				SRDBConfig.getInstance().getLogOverviewFolder(), fileName
						+ ".xml");
		// A missing summary is reported as null, not as an exception; LogFinderPanel.initLists
		// treats null as having no overview and keeps its lists unchanged.
		if (!logXmlFile.exists()) {
			return null;
		}

		// build a list with parser entries
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// the overview never contains a DOCTYPE, so external entities are refused
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		Document doc = docBuilder.parse(logXmlFile);

		// logFiles element
		Node root = doc.getFirstChild();
		// The list holds the collector elements such as ErrorLogs, plus any text nodes that appear
		// between them in the file.
		return root.getChildNodes();
	}
		
	/**
	 * Really simple at the moment. The method assumes that if there is a file named as {@link #fileName} return it
	 * @param folder The folder to look
	 * @return
	 */
	private File lookForLogs(File folder) {
		
		// A plain file among the detected entries is skipped with a warning.
		if (!folder.isDirectory()) {
			logger.warn("Entry: " + folder.getName() + "isn't a folder");
			return null;
		}
			
		// The file is returned without checking that it exists. A folder without it still yields a
		// path, and LogParser.read then logs the open failure and leaves both texts empty.
		return new File(folder, fileName);
	}
	
	
	/**
	 * Builds a LogFinder for 3DConversion.log with both collectors and reads the overview already
	 * on disk.
	 */
	public static void main(String[] args) throws ParserConfigurationException, IOException {
		List<LogCollector> collector = new ArrayList<LogCollector>();
		collector.add(new LogWOErrorCollector());
		collector.add(new LogErrorCollector());
		LogFinder logfinder = new LogFinder("3DConversion.log", new File(SRDBConfig.getInstance().getLogFolder()) ,collector, new File(SRDBConfig.getInstance().getLogOverviewFolder()));
		try {
			logfinder.getLogOverview();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
}
