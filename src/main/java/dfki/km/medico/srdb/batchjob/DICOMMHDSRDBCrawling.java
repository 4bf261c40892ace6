/*
 * Runs a batch job that crawls a DICOM folder, a MetaImage folder and the SRDB database into an
 * RDF metadata repository, depending on command-line flags. main configures logging, and parseArgs
 * fills the job's fields by parsing the arguments recursively. run then performs the stages in a
 * fixed order: a pre-crawl backup, the DICOM crawl and its backup, the MHD crawl and its backup,
 * and finally the SRDB crawl inside a Hibernate session factory. The file-system crawls share the
 * repository path that is set statically on PersistentFileSystemCrawlerExample, and each backup
 * zips that same repository folder under a stage name.
 */
package dfki.km.medico.srdb.batchjob;

import dfki.km.medico.aperture.PersistentFileSystemCrawlerExample;
import dfki.km.medico.srdb.config.SRDBConfig;
import dfki.km.medico.srdb.evaluation.utils.SRDBRDFRepository;
import dfki.km.medico.srdb.util.HibernateUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.ontoware.rdf2go.exception.ModelRuntimeException;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.ModelSet;
import org.openrdf.repository.RepositoryException;

/**
 * This class controls the crawling of DICOM, MetaImage and SRDB database
 */
public class DICOMMHDSRDBCrawling extends Thread {

	private static final org.apache.log4j.Logger logger = Logger
			.getLogger(DICOMMHDSRDBCrawling.class);

	/**
	 * Set by -c; run only logs a message when it is true.
	 */
	private boolean clean = false;
	/**
	 * Root folder from -d; null means run skips both the DICOM stage and its backup.
	 */
	private String DICOMRootFolder = null;
	/**
	 * Root folder from -m; null means run skips both the MHD stage and its backup.
	 */
	private String MHDRootFolder = null;
	/**
	 * Set by -s; enables the database stage, which always runs after the file crawls.
	 */
	private boolean srdbCrawl = false;
	/**
	 * Set by -b; when false, every backupAsZip call returns at once.
	 */
	private boolean backup = false;

	/**
	 * Default Constructor
	 */
	public DICOMMHDSRDBCrawling() {
		// The static repository path is set here, before any crawl, so every
		// PersistentFileSystemCrawlerExample created later writes into <destRepositoryLoc>/repo,
		// the same folder that backupAsZip archives.
		super();
		//set repospath
		PersistentFileSystemCrawlerExample.setRepoPath(SRDBConfig.getInstance().getDestRepositoryLoc() + "/repo");
	}

	/**
	 * Backup the meta-data folder
	 */
	private void backupAsZip(String stage) {
		if (backup == false)
			return;
		try {
			// The archive is written with ZipOutputStream, so it is a zip file. Each direct child
			// of <destRepositoryLoc>/repo becomes one flat entry named by its file name, in
			// repo_<stage>.zip in the backup location. For example, stage "dicom" gives
			// repo_dicom.zip, and a later run with the same stage overwrites it.
			File inFolder = new File(SRDBConfig.getInstance()
					.getDestRepositoryLoc() + "/repo");
			File zipFile = new File(SRDBConfig.getInstance()
					.getRepoBackupLocation(), "repo_" + stage + ".zip");
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(zipFile)));
			BufferedInputStream in = null;
			byte[] data = new byte[1000];
			String[] files = inFolder.list();
			for (String file : files) {
				if (!file.contains(".svn")) {
					in = new BufferedInputStream(new FileInputStream(inFolder
							.getPath()
							+ "/" + file), 1000);
					out.putNextEntry(new ZipEntry(file));
					int count;
					// Copies in chunks of at most 1000 bytes; count is the number of bytes
					// actually read, so only that many go into the entry.
					while ((count = in.read(data, 0, 1000)) != -1) {
						out.write(data, 0, count);
					}
					out.closeEntry();
				}
			}
			out.flush();
			out.close();
		} catch (Exception ex) {
			// Any failure here only prints a stack trace, and run continues with its next stage
			// either way.
			ex.printStackTrace();
		}

	}

	/**
	 * Crawl the DICOM fiels
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws ModelRuntimeException
	 * @throws RepositoryException
	 */
	private void crawlDICOMFiles() throws FileNotFoundException, IOException,
			ModelRuntimeException, RepositoryException {

		// A fresh crawler per call; doCrawling takes an array of root folders, here holding only
		// the -d folder.
		PersistentFileSystemCrawlerExample crawler = new PersistentFileSystemCrawlerExample();
		String[] array = new String[1];
		array[0] = DICOMRootFolder;
		crawler.doCrawling(array);

	}

	/**
	 * Crawls the MHD files
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws ModelRuntimeException
	 * @throws RepositoryException
	 */
	private void crawlMHDFiles() throws FileNotFoundException, IOException,
			ModelRuntimeException, RepositoryException {

		PersistentFileSystemCrawlerExample crawler = new PersistentFileSystemCrawlerExample();
		// Sets the same static path the constructor set, so the MHD crawl writes into the same
		// repository as the DICOM crawl.
		PersistentFileSystemCrawlerExample.setRepoPath(SRDBConfig.getInstance()
				.getDestRepositoryLoc()
				+ "/repo");
		String[] array = new String[1];
		array[0] = MHDRootFolder;
		crawler.doCrawling(array);

	}

	/**
	 * Crawls the SRDB stored in the database
	 */
	private void crawlSRDBDatabase() {
		// init crawler object
		SRDBCrawler crawler = new SRDBCrawler();
		try {
			// crawl
			crawler.doCrawling();

			// add to metadatarepository
			// open setset for adding crawled model (this opens also the
			// Graph Store Connector)
			ModelSet modelSet = SRDBRDFRepository.initModelSet();
			// The crawl result always carries the context URI urn:srdb:databasecrawl (see
			// SRDBCrawler). Removing that context before adding therefore makes each run replace
			// the previous database crawl rather than add to it.
			Model crawledResult = crawler.getResult();
			// first remove the crawled model from set
			modelSet.removeModel(crawledResult.getContextURI());
			// add crawled model to the set
			modelSet.addModel(crawledResult);
			// shutdown the Graph Store Connector
			SRDBRDFRepository.shutdown();
		} catch (ModelRuntimeException e) {
			// Crawl and repository errors are only logged, so the batch job still reaches its
			// Finished message.
			logger.error(e);

		} catch (IOException e) {
			logger.error(e);
		}
	}

	/**
	 * Main method
	 */
	@Override
	public void run() {
		logger.info("Backup the repository");
		// The pre stage archives the repository before any crawl in this run changes it.
		backupAsZip("pre");

		if (clean) {
			logger.info("Cleaning the repository");
		}

		if (DICOMRootFolder != null) {
			try {
				crawlDICOMFiles();
			} catch (FileNotFoundException e) {
				// FileNotFoundException must be caught before IOException, its superclass, or this
				// handler could never be reached; a missing root folder therefore gets its own
				// message.
				logger.error(
						"Could not access the DICOM root folder: "
								+ DICOMRootFolder, e);
			} catch (ModelRuntimeException e) {
				logger.error("Could not access the repository", e);
			} catch (RepositoryException e) {
				logger.error("Could not access the repository", e);
			} catch (IOException e) {
				logger.error("Could not access the repository", e);
			}
			logger.info("Backup the repository");
			// Runs whether or not the DICOM crawl threw.
			backupAsZip("dicom");
		}

		if (MHDRootFolder != null) {
			try {
				crawlMHDFiles();
			} catch (FileNotFoundException e) {
				logger.error(
						"Could not access the MHD root folder: "
								+ MHDRootFolder, e);
			} catch (ModelRuntimeException e) {
				logger.error("Could not access the repository", e);
			} catch (RepositoryException e) {
				logger.error("Could not access the repository", e);
			} catch (IOException e) {
				logger.error("Could not access the repository", e);
			}

			logger.info("Backup the repository");
			backupAsZip("mhd");
		}
		// Opens a Hibernate session from the shared factory before the database crawl and closes
		// the factory afterwards; no later step in run uses it.
		if (srdbCrawl) {
			// open hibernate connection
			HibernateUtil.getSessionFactory().openSession();

			crawlSRDBDatabase();

			// close hibernate connection
			HibernateUtil.getSessionFactory().close();
		}
		logger.info("Finished");

	}

	/**
	 * Main method for commandline mode
	 * 
	 * usage: DICOMMHDSRDBCrawling [OPTION]...
	 * 
	 * synopsis: initiate the crawling process of DICOM, MetaImage, SRDB
	 * Databases that are then stored as RDF see options below:
	 * 
	 * Options: [ -d rootFolder ] specifies root folder for DICOM crawling
	 * 
	 * [ -m rootFolder ] specifies root folder for MetaImage crawling
	 * 
	 * [ -c ] only logs a cleaning step, no files are deleted
	 * 
	 * [ -s ] initiates a SRDB crawling
	 * 
	 * [ -b ] backs up the repository before and after each crawling stage
	 */
	public static void main(String[] args) {
		// The log4j configuration path is relative, so it resolves against the working directory.
		PropertyConfigurator
				.configure("src/main/resources/config/log4j.properties");
		DICOMMHDSRDBCrawling crawler = parseArgs(args);
		// run is called directly rather than through start, so the whole job executes on the
		// calling thread. A null crawler means parsing failed, and nothing runs.
		if (crawler != null)
			crawler.run();
	}

	/**
	 * Parases the command line arguments
	 * 
	 * @param args
	 * @return the DICOMMHDSRDBCrawling object
	 */
	private static DICOMMHDSRDBCrawling parseArgs(String[] args) {
		DICOMMHDSRDBCrawling job = new DICOMMHDSRDBCrawling();
		boolean res = recParseArgs(0, args, job);
		if (res)
			return job;
		else
			return null;

	}

	/**
	 * Recursively parses the command line arguments
	 * 
	 * @param num
	 * @param args
	 * @param job
	 * @return true if everything went ok
	 */
	private static boolean recParseArgs(int num, String[] args,
			DICOMMHDSRDBCrawling job) {
		// Each call consumes one flag, or a flag plus its value, then recurses on the rest.
		// Example: {"-d", "/data", "-b"} sets DICOMRootFolder at index 0, moves to index 2, sets
		// backup, and returns true at index 3, which equals the length. A repeated flag overwrites
		// the earlier value.
		if (num == args.length)
			return true;

		try {
			if (args[num].equals("-d")) {
				job.DICOMRootFolder = args[num + 1];
				return recParseArgs(num + 2, args, job);
			} else if (args[num].equals("-m")) {
				job.MHDRootFolder = args[num + 1];
				return recParseArgs(num + 2, args, job);
			} else if (args[num].equals("-s")) {
				job.srdbCrawl = true;
				return recParseArgs(num + 1, args, job);
			} else if (args[num].equals("-c")) {
				job.clean = true;
				return recParseArgs(num + 1, args, job);
			} else if (args[num].equals("-b")) {
				job.backup = true;
				return recParseArgs(num + 1, args, job);
			} else {
				logger.error("Unrecognized argument " + args[num]
						+ ". Bachjob canceled.");
				return false;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Reached when -d or -m is the last argument, so args[num + 1] does not exist; for
			// example, {"-m"} fails here.
			logger.error("Invalid number of arguments. Bachjob canceled.");
			return false;
		}
	}

}
