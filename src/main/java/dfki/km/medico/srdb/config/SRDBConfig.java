/*
 * Holds the platform's settings as one shared object. Defaults are assigned first, then
 * config.properties is read, and every key that names a field of this class overwrites that field
 * by reflection; after that the trust-store system property is set from a trustStore key, if any.
 * Keys may carry a float_, double_ or int_ prefix so the value is converted before assignment, and
 * all other values are stored as strings. If the file can't be read, the defaults stay and no
 * further step runs.
 * Callers reach the values through getInstance and the getters, and the setters change the one
 * shared object for every caller.
 */
package dfki.km.medico.srdb.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * SRDBConfig be used to configure some of the main parameters of the platform. It works according the singleton pattern.
 *
 */
public class SRDBConfig {
	
	/**
	 * The {@link Logger}.
	 */
	private static final Logger logger = Logger.getLogger(SRDBConfig.class);
	
	
	/**
	 * Location of the destination repository.
	 *
	 */
	private String destRepositoryLoc;
	
	/**
	 * Source folder containing the data that should be managed by the platform.
	 */
	private String sourceLocation;
	
	/**
	 * Location of the Gnuplot binary/executable.
	 */
	private String gnuplotBin;
	
	
	/**
	 * Location where to export the charts to.
	 */
	private String chartLoc;
	
	
	private String repositorySource;
	
	
	private String repoUsername;
	private String repoPassword;
	
	private String windowsGnuplotBin;
	
	
	private String logFolder;
	private String logOverviewFolder;
	
	private String randomsampleorgansegmentationExe;
	private String organsegmentationExe;
	
	/**
	 * The folder to write slices2volume results to.
	 */
	private String slices2volumeOutputFolder;
	
	private String slices2volumeExe;
	
	
	private String repoBackupLocation;
	private String csvExport;
	
	
	/**
	 * Specifies where to get the MHD RDF model.
	 */
	private String mhdRDFModelFile;
	

	private String propertyMappingsFile;

	private String attributeSeparator;

	private String locationProperty;

	private String relatedObjectProperty;

	private String volumeIDFile;

	/**
	 * Defaults to 1000, and a float_thresholdX key overrides it; an unprefixed thresholdX key
	 * would hand a String to this Float field and be rejected with a warning.
	 */
	private Float thresholdX;

	private Float thresholdY;

	private Float thresholdZ;
	/**
	 * the properties of the configuration, set in the constructor
	 */
	private final Properties properties;
	

	

	/**
	 * Has no default and gets a value only from a trustStore key in the properties file;
	 * initTrustStore copies it, when set, into javax.net.ssl.trustStore.
	 */
	private String trustStore;
	/**
	 * Specifies where to find the properties file.
	 */
	private static final File propertiesFile = new File(
			"src/main/resources/config/config.properties");
	
	/**
	 * The {@link SRDBConfig} instance, important for the singleton pattern.
	 */
	private static SRDBConfig config = null;


	private SRDBConfig() {
		// Defaults are set before loading so that keys missing from the file, or a file that can't
		// be read, still leave those values in place; on a read failure the constructor returns
		// before parseProperties and initTrustStore.
		loadDefaultConfiguration();
		properties = new Properties();

		try {
			// The path is relative, so it is resolved against the process's working directory, not
			// the class path.
			properties.load(new FileInputStream(propertiesFile));
		} catch (FileNotFoundException e) {
			logger.error(
					"Could not load the properties file:\n"
							+ propertiesFile.getPath()
							+ "\n Loading default values", e);
			return;
		} catch (IOException e) {
			logger.error(
					"Could not load the properties file:\n"
							+ propertiesFile.getPath()
							+ "\n Loading default values", e);
			return;
		}

		parseProperties();
		initTrustStore();
	}

	public String getAttributeSeparator() {
		return attributeSeparator;
	}
	
	public String getChartLoc() {
		return chartLoc;
	}

	public String getCsvExport() {
		return csvExport;
	}

	public String getDestRepositoryLoc() {
		return destRepositoryLoc;
	}

	public String getGnuplotBin() {
		return gnuplotBin;
	}


	public String getLocationProperty() {
		return locationProperty;
	}

	public String getLogFolder() {
		return logFolder;
	}

	public String getLogOverviewFolder() {
		return logOverviewFolder;
	}

	public String getMhdRDFModelFile() {
		return mhdRDFModelFile;
	}

	public String getOrgansegmentationExe() {
		return organsegmentationExe;
	}

	/**
	 * Returns the raw loaded properties with keys still carrying their type prefixes; it is empty
	 * when the file was not found.
	 */
	public Properties getProperties() {
		return properties;
	}

	public String getPropertyMappingsFile() {
		return propertyMappingsFile;
	}

	public String getRandomsampleorgansegmentationExe() {
		return randomsampleorgansegmentationExe;
	}

	public String getRelatedObjectProperty() {
		return relatedObjectProperty;
	}

	public String getRepoBackupLocation() {
		return repoBackupLocation;
	}

	public String getRepoPassword() {
		return repoPassword;
	}

	public String getRepositorySource() {
		return repositorySource;
	}

	public String getRepoUsername() {
		return repoUsername;
	}

	public String getSlices2volumeExe() {
		return slices2volumeExe;
	}

	public String getSlices2volumeOutputFolder() {
		return slices2volumeOutputFolder;
	}

	public String getSourceLocation() {
		return sourceLocation;
	}

	public Float getThresholdX() {
		return thresholdX;
	}

	public Float getThresholdY() {
		return thresholdY;
	}

	public Float getThresholdZ() {
		return thresholdZ;
	}

	public String getVolumeIDFile() {
		return volumeIDFile;
	}

	public String getWindowsGnuplotBin() {
		return windowsGnuplotBin;
	}

	private void initTrustStore() {
		// This is a JVM-wide system property, so it affects every later SSL connection in the
		// process that uses the default trust store. Without a trustStore key it is left as it is.
		if (trustStore != null) {
			System.setProperty("javax.net.ssl.trustStore", trustStore);
		}
	}
	
	/**
	 * Sets the default values, which stay in use when there is no properties file available.
	 */
	private void loadDefaultConfiguration() {

		// Only these paths and the three thresholds have defaults; every other field stays null
		// until a matching key is read.
		destRepositoryLoc = "src/main/resources/repo";
		sourceLocation = "src/main/resources/sampleData" ;
		
		gnuplotBin = "src/main/resources/gnuplot-bin-win32/gnuplot.exe";
		
		chartLoc = "src/main/resources/gnuplot-data";

		windowsGnuplotBin = "src/main/resources/gnuplot-bin-win32/wgnuplot.exe";
		
		thresholdX = thresholdY = thresholdZ = 1000f;
		
	}

	/**
	 * After the properties are loaded, parse them and assign them.
	 */
	private void parseProperties() {
		// Declared outside the loop so the catch blocks can log it; by then it holds the key with
		// its prefix already removed, so float_thresholdX=abc is logged as thresholdX.
		String prop = null;
		for (Iterator<Object> iterator = properties.keySet().iterator(); iterator
				.hasNext();) {
			prop = iterator.next().toString();
			String value = properties.getProperty(prop);
			Object propertyValue = null;
			try {
				// Example: float_thresholdY=250 strips to thresholdY and stores Float 250.0; int_
				// and double_ keys work the same way but succeed only where the target field
				// accepts that wrapper type.
				if (prop.startsWith("float_")) {
					prop = prop.replaceFirst("float_", "");
					propertyValue = new Float(value);
				} else if (prop.startsWith("double_")) {
					prop = prop.replaceFirst("double_", "");
					propertyValue = new Double(value);
				} else if (prop.startsWith("int_")) {
					prop = prop.replaceFirst("int_", "");
					propertyValue = new Integer(value);
				} else {
					propertyValue = value;
				}
				// the key, without its type prefix, names the field to set
				Field field = this.getClass().getDeclaredField(prop);
				// Private fields can be written without setAccessible because the access check is
				// made against this same class; a final field such as properties rejects the write
				// with IllegalAccessException.
				field.set(this, propertyValue);
			} catch (NumberFormatException e) {
				logger.warn("Could not parse the property " + prop + "to int");
			} catch (SecurityException e) {
				logger.warn("Could not set the property " + prop + "to int: "
						+ propertyValue);
			} catch (NoSuchFieldException e) {
				// Keys that match no field, such as misspelled names, land here and are skipped
				// with a warning, so the remaining keys are still applied.
				logger.warn("Could not set the property " + prop + "to int: "
						+ propertyValue);
			} catch (IllegalArgumentException e) {
				logger.warn("Could not set the property " + prop + "to int: "
						+ propertyValue);
			} catch (IllegalAccessException e) {
				logger.warn("Could not set the property " + prop + "to int: "
						+ propertyValue);
			}
		}
	}

	public void setAttributeSeparator(String attributeSeparator) {
		this.attributeSeparator = attributeSeparator;
	}

	public void setChartLoc(String chartLoc) {
		this.chartLoc = chartLoc;
	}

	public void setCsvExport(String csvExport) {
		this.csvExport = csvExport;
	}

	public void setDestRepositoryLoc(String destRepositoryLoc) {
		this.destRepositoryLoc = destRepositoryLoc;
	}

	public void setGnuplotBin(String gnuplotBin) {
		this.gnuplotBin = gnuplotBin;
	}

	public void setLocationProperty(String locationProperty) {
		this.locationProperty = locationProperty;
	}

	public void setLogFolder(String logFolder) {
		this.logFolder = logFolder;
	}

	public void setLogOverviewFolder(String logOverviewFolder) {
		this.logOverviewFolder = logOverviewFolder;
	}

	public void setMhdRDFModelFile(String mhdRDFModelFile) {
		this.mhdRDFModelFile = mhdRDFModelFile;
	}

	public void setOrgansegmentationExe(String organsegmentationExe) {
		this.organsegmentationExe = organsegmentationExe;
	}

	public void setPropertyMappingsFile(String propertyMappingsFile) {
		this.propertyMappingsFile = propertyMappingsFile;
	}

	public void setRandomsampleorgansegmentationExe(
			String randomsampleorgansegmentationExe) {
		this.randomsampleorgansegmentationExe = randomsampleorgansegmentationExe;
	}

	public void setRelatedObjectProperty(String relatedObjectProperty) {
		this.relatedObjectProperty = relatedObjectProperty;
	}

	public void setRepoBackupLocation(String repoBackupLocation) {
		this.repoBackupLocation = repoBackupLocation;
	}

	public void setRepoPassword(String repoPassword) {
		this.repoPassword = repoPassword;
	}

	public void setRepositorySource(String repositorySource) {
		this.repositorySource = repositorySource;
	}

	public void setRepoUsername(String repoUsername) {
		this.repoUsername = repoUsername;
	}

	public void setSlices2volumeExe(String slices2volumeExe) {
		this.slices2volumeExe = slices2volumeExe;
	}

	public void setSlices2volumeOutputFolder(String slices2volumeOutputFolder) {
		this.slices2volumeOutputFolder = slices2volumeOutputFolder;
	}

	public void setSourceLocation(String sourceLocation) {
		this.sourceLocation = sourceLocation;
	}
	public void setThresholdX(Float thresholdX) {
		this.thresholdX = thresholdX;
	}

	public void setThresholdY(Float thresholdY) {
		this.thresholdY = thresholdY;
	}

	public void setThresholdZ(Float thresholdZ) {
		this.thresholdZ = thresholdZ;
	}
	public void setVolumeIDFile(String volumeIDFile) {
		this.volumeIDFile = volumeIDFile;
	}

	public void setWindowsGnuplotBin(String windowsGnuplotBin) {
		this.windowsGnuplotBin = windowsGnuplotBin;
	}

	public static SRDBConfig getInstance() {
		// The file is read only on the first call; later calls return the same object, so edits to
		// config.properties while running are not picked up.
		if (config == null) {
			config = new SRDBConfig();
		}
		return config;
	}

}
