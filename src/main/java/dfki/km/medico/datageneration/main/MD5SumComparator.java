/*
 * Compares two trees of checksum files. The constructor collects every file ending in ".check"
 * under each root, keyed by file name. check then reads, for each name found under the medico
 * root, that file and the Siemens file of the same name, and compares their hashes by checked file
 * name. The result is true only when every hash present on both sides matches; a hash missing on
 * one side, also one of a check file missing in the Siemens tree, is logged but does not make it
 * false.
 */
package dfki.km.medico.datageneration.main;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import dfki.km.medico.srdb.config.SRDBConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class MD5SumComparator {

	private final static Logger logger = Logger.getLogger(MD5SumComparator.class);

	/**
	 * Keyed by bare file name, so two .check files with the same name in different subfolders
	 * collide, and the one found last is kept.
	 */
	private Map<String, File> siemensChecksSet = Maps.newHashMap();
	private Map<String, File> medicoChecksSet = Maps.newHashMap();

	public MD5SumComparator(File siemensChecks, File medicoChecks) {
		findCheckFiles(siemensChecks, medicoChecks);
	}

	public boolean check() {
		logger.info("Starting check for equivalence");
		boolean flag = true;

		// Only names from the medico tree are visited, so a check file present only in the Siemens
		// tree is never compared.
		for (String file : medicoChecksSet.keySet()) {
			File medicoFile = medicoChecksSet.get(file);
			File siemensFile = siemensChecksSet.get(file);

			logger.info("Comparing Hash values from " + medicoFile + " and " + siemensFile);

			// &= lets the loop go on after a mismatch, so every pair is still logged, while one
			// false result stays false.
			flag &= compare(findHashes(siemensFile), findHashes(medicoFile));

		}
		if (flag)
			logger.info("Check finished. All values are the equal.");
		else
			logger.info("Check finished. There are values different.");
		return flag;
	}

	private boolean compare(Map<String, String> siemens, Map<String, String> dfki) {
		boolean flag = true;
		// The union of both key sets lets a file listed in only one check file be reported.
		Set<String> keys = Sets.newHashSet();
		keys.addAll(siemens.keySet());
		keys.addAll(dfki.keySet());

		for (String key : keys) {
			String val1 = siemens.get(key);
			String val2 = dfki.get(key);

			if (val1 == null) {
				logger.info("No value for " + key + " found in Siemens file");
			} else if (val2 == null) {
				logger.info("No value for " + key + " found in DFKI file");
			} else {

				boolean equal = siemens.get(key).equals(dfki.get(key));
				if (!equal)
					logger.info("Hash values of " + key + " differ, Siemens:" + siemens.get(key) + " compared to DFKI:"
							+ dfki.get(key));
				flag &= equal;

			}

		}

		return flag;
	}

	private Map<String, String> findHashes(File f) {
		Map<String, String> filesToHash = Maps.newHashMap();
		BufferedReader reader = null;
		// A check file missing on one side (f is null) has no hashes.
		if (f == null)
			return filesToHash;
		try {
			reader = openFile(f);

			String str = null;
			while ((str = reader.readLine()) != null) {

				// line format: "<hash> *<path>"
				String[] strings = str.split(" \\*");
				// The path is cut to its last name element, so the line "abc *dir/x.dcm" stores
				// hash "abc" under "x.dcm". A line without " *" leaves a single element, and
				// strings[1] throws.
				File tmp = new File(strings[1]);
				filesToHash.put(tmp.getName(), strings[0]);

			}

		} catch (FileNotFoundException e) {
			logger.error("Could not find file: " + f, e);
		} catch (IOException e) {
			logger.error("Could not read file: " + f, e);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				logger.error(e);
			}
		}

		return filesToHash;
	}

	private BufferedReader openFile(File f) throws FileNotFoundException {
		return new BufferedReader(new FileReader(f));
	}

	private void findCheckFiles(File siemensChecks, File medicoChecks) {

		logger.info("Searching Check Files...");
		findCheckFiles(siemensChecks, siemensChecksSet);
		findCheckFiles(medicoChecks, medicoChecksSet);
		logger.info("Search finished. Found " + (medicoChecksSet.size() + siemensChecksSet.size()) + " files.");

	}

	private void findCheckFiles(File checks, Map<String, File> set) {

		// A plain file counts only if its name ends in ".check"; a path that is neither a file nor
		// a directory adds nothing.
		if (checks.isFile()) {
			String fileName = checks.getName();
			if (fileName.endsWith(".check"))
				set.put(fileName, checks);
			return;
		}

		if (checks.isDirectory()) {

			for (File f : checks.listFiles()) {
				findCheckFiles(f, set);
			}
			return;
		}

	}

	public static void main(String[] args) {
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");

		File f1 = new File(SRDBConfig.getInstance().getProperties().getProperty("md5sumcomparatorMedicoChecks"));
		File f2 = new File(SRDBConfig.getInstance().getProperties().getProperty("md5sumcomparatorSiemensChecks"));

		// The constructor takes the Siemens tree first, hence f2 before f1.
		MD5SumComparator com = new MD5SumComparator(f2, f1);
		com.check();

	}

}
