/*
 * Stand-in for the maker's persistent file-system crawler built on Aperture: walks root folders
 * and stores, per .mhd or DICOM file, the RDF extracted from it in the named graph of the file's
 * URI (file://<absolute path>) of a Sesame NativeStore at a statically set path.
 *
 * The store is opened only while a connection to it is open: it is initialised on the first
 * getConnection() and shut down when the last connection closes, so that other code of the same
 * program (SRDBRDFRepository) can open the same folder afterwards.
 */
package dfki.km.medico.aperture;

import dfki.km.medico.aperture.mhd.MHDFileExtractor;
import dfki.km.medico.tsa.generated.unified.DicomImage;

import ij.ImagePlus;
import ij.plugin.DICOM;
import ij.util.DicomTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.log4j.Logger;
import org.ontoware.rdf2go.model.Model;
import org.ontoware.rdf2go.model.ModelSet;
import org.ontoware.rdf2go.model.node.URI;
import org.ontoware.rdf2go.model.node.impl.DatatypeLiteralImpl;
import org.ontoware.rdf2go.model.node.impl.URIImpl;
import org.ontoware.rdf2go.vocabulary.RDF;
import org.ontoware.rdf2go.vocabulary.XSD;
import org.openrdf.model.ValueFactory;
import org.openrdf.model.impl.ValueFactoryImpl;
import org.openrdf.rdf2go.RepositoryModelSet;
import org.openrdf.repository.Repository;
import org.openrdf.repository.RepositoryException;
import org.openrdf.repository.sail.SailRepository;
import org.openrdf.repository.sail.SailRepositoryConnection;
import org.openrdf.sail.SailException;
import org.openrdf.sail.nativerdf.NativeStore;
import org.semanticdesktop.aperture.rdf.RDFContainer;
import org.semanticdesktop.aperture.rdf.impl.RDFContainerFactoryImpl;

public class PersistentFileSystemCrawlerExample {

	private static final Logger logger = Logger.getLogger(PersistentFileSystemCrawlerExample.class);

	/** The same triple indexes as SRDBRDFRepository. */
	private static final String INDEXES = "spoc,posc,cosp";

	/** DICOM tags read from each DICOM file, with the header key names of a .mhd file. */
	private static final String[][] TAGS = {
			{ "0020,000E", "SeriesInstanceUID" }, { "0020,000D", "StudyInstanceUID" },
			{ "0020,0010", "StudyID" }, { "0008,0020", "StudyDate" },
			{ "0008,1030", "StudyDescription" }, { "0008,0050", "AccessionNumber" },
			{ "0008,0060", "Modality" }, { "0018,1030", "ProtocolName" },
			{ "0018,0015", "BodyPartExamined" }, { "0010,0020", "PatientID" },
			{ "0010,0040", "PatientSex" }, { "0010,1010", "PatientAge" },
			{ "0020,0012", "AcquisitionNumber" } };

	private static String repoPath;
	private static StoreRepository repository;

	private final MHDFileExtractor mhdExtractor = new MHDFileExtractor();

	/** Sets the folder of the NativeStore that later crawls and getRepository use. */
	public static synchronized void setRepoPath(String path) {
		repoPath = path;
	}

	/**
	 * The repository at the path set by setRepoPath. It opens its store on demand and shuts it
	 * down again when its last connection is closed.
	 */
	public static synchronized Repository getRepository() throws RepositoryException {
		if (repoPath == null) {
			throw new RepositoryException("No repository path set; call setRepoPath first");
		}
		File dir = new File(repoPath).getAbsoluteFile();
		if (dir.isFile()) {
			throw new RepositoryException("Repository path is a file: " + dir);
		}
		if (repository == null || !repository.getDataDir().equals(dir)) {
			repository = new StoreRepository(dir);
		}
		return repository;
	}

	/**
	 * Crawls every .mhd and DICOM file under the given folders (a root may also be a single
	 * file) into the repository. The named graph of each file is replaced by its new extraction;
	 * a file that cannot be read is logged and skipped.
	 */
	public void doCrawling(String[] roots) throws IOException, RepositoryException {
		List<Path> files = new ArrayList<Path>();
		for (String root : roots) {
			File rootFile = new File(root);
			if (!rootFile.exists()) {
				throw new FileNotFoundException("Crawl root not found: " + root);
			}
			try (Stream<Path> walk = Files.walk(rootFile.toPath())) {
				walk.filter(Files::isRegularFile).forEach(files::add);
			}
		}
		Collections.sort(files);

		ModelSet modelSet = new RepositoryModelSet(getRepository());
		modelSet.open();
		int crawled = 0;
		try {
			for (Path path : files) {
				if (crawlFile(path.toFile().getAbsoluteFile(), modelSet)) {
					crawled++;
				}
			}
		} finally {
			modelSet.close();
		}
		logger.info(crawled + " of " + files.size() + " files crawled into " + repoPath);
	}

	/** Extracts one file into its named graph; false when the file is of no known type or fails. */
	private boolean crawlFile(File file, ModelSet modelSet) {
		boolean mhd = file.getName().toLowerCase().endsWith(".mhd");
		if (!mhd && !isDicom(file)) {
			return false;
		}
		try {
			URI context = new URIImpl("file://" + file.getPath());
			RDFContainer container = new RDFContainerFactoryImpl().newInstance(context.toString());
			Model extracted = container.getModel();
			if (mhd) {
				InputStream in = new FileInputStream(file);
				try {
					mhdExtractor.extract(context, in, StandardCharsets.ISO_8859_1, "text/plain", container);
				} finally {
					in.close();
				}
			} else if (!extractDicom(file, context, extracted)) {
				extracted.close();
				return false;
			}
			modelSet.removeModel(context);
			modelSet.addModel(extracted, context);
			extracted.close();
			logger.debug("Crawled " + context);
			return true;
		} catch (IOException e) {
			logger.warn("Could not read " + file + ": " + e);
		} catch (RuntimeException e) {
			logger.warn("Could not extract " + file + ": " + e);
		}
		return false;
	}

	/**
	 * Writes the DicomImage dicom:&lt;file URI&gt; and its series, study, patient and person from the
	 * header tags, read with ImageJ's DICOM reader.
	 */
	private boolean extractDicom(File file, URI id, Model model) {
		String info = new DICOM().getInfo(file.getPath());
		if (info == null || info.trim().isEmpty()) {
			logger.warn("No DICOM header in " + file);
			return false;
		}
		ImagePlus header = new ImagePlus();
		header.setProperty("Info", info);
		Map<String, String> keys = new HashMap<String, String>();
		for (String[] tag : TAGS) {
			String value = DicomTools.getTag(header, tag[0]);
			if (value != null && !value.trim().isEmpty()) {
				keys.put(tag[1], value.trim());
			}
		}
		URI image = new URIImpl("dicom:" + id);
		model.addStatement(image, RDF.type, DicomImage.RDFS_CLASS);
		URI series = MHDFileExtractor.addDicomMetadata(model, keys)[0];
		if (series != null) {
			model.addStatement(image, DicomImage.CONTAINEDINSERIES, series);
		}
		String acquisition = keys.get("AcquisitionNumber");
		if (acquisition != null && acquisition.matches("-?\\d+")) {
			model.addStatement(image, DicomImage.ACQUISITIONNUMBER, new DatatypeLiteralImpl(acquisition, XSD._int));
		}
		return true;
	}

	/** A .dcm file, or any file with the DICOM Part-10 magic "DICM" after its 128-byte preamble. */
	private static boolean isDicom(File file) {
		if (file.getName().toLowerCase().endsWith(".dcm")) {
			return true;
		}
		if (file.length() < 132) {
			return false;
		}
		byte[] magic = new byte[132];
		try (InputStream in = new FileInputStream(file)) {
			int read = 0;
			while (read < magic.length) {
				int n = in.read(magic, read, magic.length - read);
				if (n < 0) {
					return false;
				}
				read += n;
			}
		} catch (IOException e) {
			return false;
		}
		return new String(magic, 128, 4, StandardCharsets.US_ASCII).equals("DICM");
	}

	/**
	 * A NativeStore repository that is initialised by its first connection and shut down when its
	 * last connection closes.
	 */
	private static class StoreRepository extends SailRepository {

		private int connections = 0;

		StoreRepository(File dir) {
			super(new NativeStore(dir, INDEXES));
		}

		/** Values are stored by value, so a plain factory serves while the store is closed. */
		@Override
		public ValueFactory getValueFactory() {
			return ValueFactoryImpl.getInstance();
		}

		@Override
		public synchronized SailRepositoryConnection getConnection() throws RepositoryException {
			if (!isInitialized()) {
				initialize();
			}
			try {
				SailRepositoryConnection connection = new SailRepositoryConnection(this, getSail().getConnection()) {
					@Override
					public void close() throws RepositoryException {
						boolean wasOpen = isOpen();
						super.close();
						if (wasOpen) {
							released();
						}
					}
				};
				connections++;
				return connection;
			} catch (SailException e) {
				if (connections == 0) {
					shutDown();
				}
				throw new RepositoryException(e);
			}
		}

		private synchronized void released() throws RepositoryException {
			connections--;
			if (connections == 0 && isInitialized()) {
				shutDown();
				logger.debug("Closed repository " + getDataDir());
			}
		}
	}
}
