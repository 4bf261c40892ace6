/*
 * Holds extraction properties in a lazily created singleton. The directions file is read from a
 * fixed relative path and merged into allProperties. Extra property sets passed in are merged
 * after it, so they override matching keys.
 */
package dfki.km.medico.srdb.datatypes.volume.infoextraction;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ExtractionConfig {
	private static final Logger logger = Logger.getLogger(ExtractionConfig.class);
	private static final String directionsConfig = "src/main/resources/IEProperties/directions.properties"; 

	private static ExtractionConfig instance;


	private Properties directions = new Properties();

	private Properties allProperties = new Properties();
	
	private ExtractionConfig(){
		initProperties();
	}

	public ExtractionConfig(Properties... properties){
		this();
		for(Properties property:properties){
			allProperties.putAll(property);
		}
	}


	public Properties getDirections() {
		return directions;
	}
	
	private void initProperties() {
		try {
			directions.load(new FileInputStream(directionsConfig));
			// If loading fails, the error is logged and both property sets stay empty.
			allProperties.putAll(directions);
		} catch (FileNotFoundException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
	}

	/**
	 * Replaces only the directions; allProperties keeps its earlier merged contents.
	 */
	public void setDirections(Properties directions) {
		this.directions = directions;
	}

	public static ExtractionConfig getInstance(){
		if(instance == null){
			instance = new ExtractionConfig();
		}
		return instance;
	}

	/**
	 * The arguments are used only when no instance exists yet; later calls return the existing
	 * instance and ignore them.
	 */
	public static ExtractionConfig getInstance(Properties... properties){
		if(instance == null){
			instance = new ExtractionConfig(properties);
		}
		return instance;
	}
	
	public Properties getProperties(){
		return allProperties;
	}
}
