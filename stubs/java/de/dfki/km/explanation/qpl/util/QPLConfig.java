// Stand-in for de.dfki.km.explanation.qpl.util.QPLConfig, the settings of the Prolog reasoning
// client. Its own format (config/qpl.xml): a <qpl> element with one or more <rulebase> entries,
// each a .pl file or a folder whose .pl files are all loaded; relative paths are taken from the
// working directory (the project root).
package de.dfki.km.explanation.qpl.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QPLConfig {

	private static final Logger logger = Logger.getLogger(QPLConfig.class.getCanonicalName());

	private final List<File> ruleFiles;

	private QPLConfig(List<File> ruleFiles) {
		this.ruleFiles = ruleFiles;
	}

	/**
	 * Reads the settings file and resolves the rule base to its .pl files.
	 *
	 * @throws IOException when the file cannot be read or parsed, or names a missing rule base
	 */
	public static QPLConfig load(File file) throws IOException {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException e) {
			throw new IOException("cannot read " + file + ": " + e.getMessage(), e);
		} catch (SAXException e) {
			throw new IOException("cannot read " + file + ": " + e.getMessage(), e);
		}
		List<File> files = new ArrayList<File>();
		NodeList entries = doc.getElementsByTagName("rulebase");
		for (int i = 0; i < entries.getLength(); i++) {
			File f = new File(entries.item(i).getTextContent().trim());
			if (f.isDirectory()) {
				File[] pl = f.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".pl");
					}
				});
				Arrays.sort(pl);
				Collections.addAll(files, pl);
			} else if (f.isFile()) {
				files.add(f);
			} else {
				throw new FileNotFoundException("rule base " + f + " named in " + file + " does not exist");
			}
		}
		if (files.isEmpty()) {
			throw new IOException(file + " names no rule base files");
		}
		logger.debug("rule base: " + files);
		return new QPLConfig(files);
	}

	/** The .pl files of the rule base, in loading order. */
	public List<File> getRuleFiles() {
		return ruleFiles;
	}
}
