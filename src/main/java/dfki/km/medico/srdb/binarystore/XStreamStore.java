/*
 * Keeps objects as XML files named <storage base><key>.xml using the XStream library, sharing its
 * storage directory with JavaNativeBinaryStore. getInstance lazily creates a single instance that
 * loads the configuration. Every operation first checks the ready flag set by loadConfig and only
 * logs an error when it is false.
 */
package dfki.km.medico.srdb.binarystore;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class XStreamStore extends BinaryStoreBase implements BinaryStore {
	public String extension = ".xml";
	private static final org.apache.log4j.Logger logger = Logger.getLogger(XStreamStore.class.getCanonicalName());
	
	private static BinaryStore instance = null;
	
	public static BinaryStore getInstance() {
		if (instance == null) {
			instance = new XStreamStore();
		}
		return instance;
	}
	
	protected XStreamStore() {
		super();
		loadConfig();
	}

	@Override
	public void store(String identificator, Object o) {
		if (ready) {
			XStream xs = new XStream();
			try {
				FileOutputStream fs = new FileOutputStream(getStorageBase() + identificator + extension);
				xs.toXML(o, fs);
				fs.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			logger.error("XStreamStore is not ready!");
		}
	}
	
	@Override
	public Object load(String identificator) {
		// Returns null when the store is not ready or the file is missing or unreadable, rather
		// than throwing the InconsistentSRDBException the interface allows.
		Object o = null;
		if (ready) {
			// Reading uses the DOM-based driver, while store uses XStream's default driver.
			XStream xs = new XStream(new DomDriver());
			try {
				FileInputStream fis = new FileInputStream(getStorageBase() + identificator + extension);
				o = xs.fromXML(fis);	
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else {
			logger.error("XStreamStore is not ready!");
		}
		return o;
	}

	@Override
	public void drop(String identificator) {
		if (ready) {
			if (new File(getStorageBase() + identificator + extension).exists()) {
				new File(getStorageBase() + identificator + extension).delete();
			} else {
				// Unlike JavaNativeBinaryStore, this method logs a warning when asked to drop a
				// key that has no file.
				logger.warn("File '" + getStorageBase() + identificator + extension + "' does not exists.");
			}
		} else {
			logger.error("XStreamStore is not ready!");
		}
	}

}
