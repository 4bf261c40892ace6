/*
 * Loads the store settings and prepares the directory under the user's home where BinaryStore
 * implementations keep one file per key. Subclasses call loadConfig in their constructors.
 * loadConfig sets ready only when the directory exists or could be created, and getStorageBase
 * builds every file path from the configured storageDir.
 */
package dfki.km.medico.srdb.binarystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Base class that provides shared methods for all BinaryStore implementations.
 */
public class BinaryStoreBase {
	
	private static final org.apache.log4j.Logger logger = Logger.getLogger(BinaryStoreBase.class.getCanonicalName());
	
	private Properties properties;
	protected boolean ready = false;
	
	protected void loadConfig() {
		properties = new Properties();
		try {
			// The path is relative to the working directory; if the file cannot be read, the error
			// is only printed and properties stays empty.
			properties.load(new FileInputStream("src/main/resources/binaryStore.properties"));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		if(!new File(getStorageBase()).exists()) {
			// mkdir creates a single directory, so if storageDir names nested folders whose
			// parents are absent, creation fails and ready stays false.
			new File(getStorageBase()).mkdir();
			if(new File(getStorageBase()).exists()) {
				logger.info("Successfully created BinaryStore storage directory at '" + getStorageBase());
				ready = true;
			} else {
				logger.error("The storage directory '" + getStorageBase() + "' does not exists and could not be created!");
			}
		} else {
			ready = true;
		}
	}
	
	protected String getStorageBase() {
		// The trailing slash lets callers append a key directly. For example, home /home/u and
		// storageDir store give /home/u/store/, and key abc with ".bin" becomes
		// /home/u/store/abc.bin.
		return System.getProperty("user.home") + "/" + properties.getProperty("storageDir") + "/";
	}
	
	/**
	 * Remove all contents from the store. 
	 */
	public void clear() {
		File storageDir = new File(System.getProperty("user.home") + "/" + properties.getProperty("storageDir") + "/");
		
		// Deletes only direct children, and File.delete removes a directory only when it is empty.
		// Both .bin and .xml files go, since both stores share this folder.
		if (storageDir.isDirectory()) { 
			String[] children = storageDir.list(); 
			for (int i = 0; i < children.length; i++) { 
				logger.debug("deleting file " + storageDir.getAbsolutePath()+"/"+children[i]);
				new File(storageDir.getAbsolutePath()+"/"+children[i]).delete();
			} 
		} else {
			logger.error(storageDir + " is not a directory!");			
		}
	}
}
