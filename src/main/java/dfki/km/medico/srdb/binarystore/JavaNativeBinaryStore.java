/*
 * Keeps objects as Java-serialized files named <storage base><key>.bin. getInstance lazily creates
 * one shared instance, whose constructor loads the configuration. store, load and drop all derive
 * the same file path from the key and the extension field.
 */
package dfki.km.medico.srdb.binarystore;

import dfki.km.medico.srdb.app.InconsistentSRDBException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

public class JavaNativeBinaryStore extends BinaryStoreBase implements BinaryStore {
	private static final org.apache.log4j.Logger logger = Logger.getLogger(JavaNativeBinaryStore.class.getCanonicalName());
	/**
	 * Public and mutable: changing it changes the file name used by every later store, load and
	 * drop.
	 */
	public String extension = ".bin";
	private static BinaryStore instance = null;
	
	public static BinaryStore getInstance() {
		if (instance == null) {
			instance = new JavaNativeBinaryStore();
		}
		return instance;
	}
	
	/**
	 * Protected, so code outside the package and its subclasses obtains the instance through
	 * getInstance.
	 */
	protected JavaNativeBinaryStore() {
		super();
		loadConfig();
	}
	
	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.binarystore.BinaryStore#drop(java.lang.String)
	 */
	@Override
	public void drop(String identificator) {
		// A missing file is ignored, so dropping an unknown key does nothing.
		if (new File(getStorageBase() + identificator + extension).exists()) {
			new File(getStorageBase() + identificator + extension).delete();
		}
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.binarystore.BinaryStore#load(java.lang.String)
	 */
	@Override
	public Object load(String identificator) throws InconsistentSRDBException
	{
		long start = System.currentTimeMillis();
		// This method does not consult ready. A missing file, a read error or an unknown class all
		// surface as InconsistentSRDBException, carrying the original exception's text.
		File file = new File(getStorageBase() + identificator + extension);
		ObjectInputStream in = null;
		Object o = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			o = in.readObject();
			in.close();
		}
		catch (FileNotFoundException e) {
			throw new InconsistentSRDBException(e.toString());
		}
		catch (IOException e) {
			throw new InconsistentSRDBException(e.toString());
		}
		catch (ClassNotFoundException e) {
			throw new InconsistentSRDBException(e.toString());
		}
		logger.debug("Loading " + identificator + " took " + (System.currentTimeMillis() - start) + " ms");
		return o;
	}

	/* (non-Javadoc)
	 * @see dfki.km.medico.srdb.binarystore.BinaryStore#store(java.lang.String, java.lang.Object)
	 */
	@Override
	public void store(String identificator, Object o) {
		try {
			long start = System.currentTimeMillis();
			// Serialization requires o and everything it references to be Serializable; otherwise
			// writeObject throws NotSerializableException, an IOException that is caught below and
			// only printed, so the caller is not told.
			ObjectOutput out = new ObjectOutputStream(new FileOutputStream(getStorageBase() + identificator + extension));
			out.writeObject(o);
			out.close();
			logger.debug("Storing " + identificator + " took " + (System.currentTimeMillis() - start) + " ms");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
