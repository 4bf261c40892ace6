package dfki.km.medico.srdb.app;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**BinaryStore offers the opportunity to
 * store any kind of object as XStream XML
 * in a storage directory below the user's home.
 *
 * This is a singleton by definition and
 * should be used in the following way: <br><br>
 *
 * <code>
 * BinaryStore store = BinaryStore.getInstance();<br>
 * store.store("aaBB", someObjectToStore);<br><br>
 * Object obj = store.load("aaBB");
 * store.drop("aaBB");
 * </code>
 *
 *
 */
public class BinaryStore {

	private static final Logger logger = Logger.getLogger(BinaryStore.class.getCanonicalName());
	private Properties properties;
	private boolean ready = false;
	private static BinaryStore instance = null;

	public static BinaryStore getInstance() {
		if (instance == null)
			instance = new BinaryStore();
		return instance;
	}

	protected BinaryStore() {
		loadConfig();
	}

	private void loadConfig() {
		properties = new Properties();
		try {
			properties
					.load(new FileInputStream(
							"src/main/resources/binaryStore.properties"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		//is the storage directory available? else, create and rdy
		if (!new File(System.getProperty("user.home") + "/" + properties.getProperty("storageDir")).exists()){
			new File(System.getProperty("user.home") + "/" + properties.getProperty("storageDir")).mkdir();
			if (new File(System.getProperty("user.home") + "/" + properties.getProperty("storageDir")).exists()){
				logger.info("Successfully created BinaryStore storage directory at '" + System.getProperty("user.home") + "/" + properties.getProperty("storageDir"));
				ready = true;
			} else {
				logger.error("The storage directory '"+System.getProperty("user.home") + "/" + properties.getProperty("storageDir") + "' does not exists and could not be created!");
			}
		} else {
			ready = true;
		}
	}

	/**
	 * Stores the given Object by using a giving identificator for later load
	 * and drop of the resource
	 *
	 * @param identificator
	 * @param o
	 */
	public void store(String identificator, Object o) {
		if (ready){
			XStream xs = new XStream();
			try {
				FileOutputStream fs = new FileOutputStream(System.getProperty("user.home") + "/" + properties.getProperty("storageDir")+"/"+identificator);
				xs.toXML(o,fs);
				fs.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			

		} else {
			logger.error("BinaryStore is not ready!");
		}
	}

	/**
	 * Takes an identificator and delivers the corresponding Object
	 *
	 *
	 * @param identificator
	 * @return Object
	 */
	public Object load(String identificator) {
		Object o = null;
		if (ready){
			XStream xs = new XStream(new DomDriver());
			try {
				FileInputStream fis = new FileInputStream(System.getProperty("user.home") + "/" + properties.getProperty("storageDir")+"/"+identificator);
				o = xs.fromXML(fis);
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			logger.error("BinaryStore is not ready!");
		}
		return o;
	}

	/**
	 * Use the given identificator to delete a mapped resource from the
	 * local binary cache.
	 *
	 * @param identificator
	 */
	public void drop(String identificator) {
		if (ready){
			if (new File(System.getProperty("user.home") + "/" + properties.getProperty("storageDir")+"/"+identificator).exists()){
				new File(System.getProperty("user.home") + "/" + properties.getProperty("storageDir")+"/"+identificator).delete();
			} else {
				logger.warn("File '"+System.getProperty("user.home") + "/" + properties.getProperty("storageDir")+"/"+identificator+"' does not exists.");
			}
		} else {
			logger.error("BinaryStore is not ready!");
		}
	}
}
