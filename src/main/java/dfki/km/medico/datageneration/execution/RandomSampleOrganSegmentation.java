/*
 * Runs the configured program on a random subset of the detector's folders instead of all of them.
 * The sample is drawn when startExection begins: size random indices into the detector's folders,
 * each turned into a folder. The chosen folders are then processed in sequence like
 * OrganSegmentation, with organDet.log written into each one. Constructors given no explicit size
 * draw size itself at random.
 */
package dfki.km.medico.datageneration.execution;

import dfki.km.medico.datageneration.filesystem.FolderDetector;
import dfki.km.medico.srdb.config.SRDBConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 
 * This class enables the execution of organ segmentation on a random set of samples 
 *
 */
public class RandomSampleOrganSegmentation extends Execution {

	private static Logger logger = Logger.getLogger(RandomSampleOrganSegmentation.class);
	
	public RandomSampleOrganSegmentation(SRDBConfig config, FolderDetector detector) throws SecurityException, IllegalArgumentException, IllegalAccessException {
		this(config.getProperties(), detector);
	}
	
	/**
	 * The size of the sample volume set
	 */
	private final int size;
	
	private Random randomGenerator;
	
	
	private int getRandomNumber() {
		// Returns a value from 0 up to one less than detector.getFileSize(); Random.nextInt throws
		// IllegalArgumentException when that size is 0.
		return randomGenerator.nextInt(detector.getFileSize());
	}
	
	public RandomSampleOrganSegmentation(Properties properties, FolderDetector detector) throws SecurityException, IllegalArgumentException, IllegalAccessException {
		super(properties, detector);
		// Must be created before getRandomNumber is called below. Seeding with the current time
		// makes each run sample differently.
		this.randomGenerator = new Random(System.currentTimeMillis());
		size = getRandomNumber();
	}
	
	public RandomSampleOrganSegmentation(Properties properties, FolderDetector detector, int size) throws SecurityException, IllegalArgumentException, IllegalAccessException {
		super(properties, detector);
		this.randomGenerator = new Random(System.currentTimeMillis());
		this.size = size;
	}
	
	public RandomSampleOrganSegmentation(FolderDetector detector, String exe, String logFile, String outputFolder, String sourceFolder) {
		super(detector, exe, null, sourceFolder);
		this.randomGenerator = new Random(System.currentTimeMillis());
		size = getRandomNumber();
	}
	
	public RandomSampleOrganSegmentation(FolderDetector detector, String exe, String sourceFolder, int size) {
		super(detector, exe, null, sourceFolder);
		this.randomGenerator = new Random(System.currentTimeMillis());
		this.size = size;
	}
	
	
	/**
	 * Draws with replacement and collects the folders into a HashSet, so repeats collapse: with
	 * size 3 and draws 4, 7, 4, only two folders run. The set's iteration order, not the draw
	 * order, decides the run order.
	 */
	private Iterator<File> determineSampleFolders() {
		Set<File> sampleFolders = new HashSet<File>();
		for(int i = 0; i < size; i++) {
			sampleFolders.add(detector.getFolder(getRandomNumber()));
		}
		return sampleFolders.iterator();
	}
	

	@Override
	public void startExection() {
		startTime = System.currentTimeMillis();
		Iterator<File> iter = determineSampleFolders();
		while(iter.hasNext()) {
			File file = iter.next();
			try {
				logger.warn("Attention !!! Force overwrite is on!!!");
				String[] executionArgs = { exe, "-s", "-l", "-o", "-f", "-p", file.getAbsolutePath() };
				logger.info("Executing: " + String.join(" ", executionArgs));
				Process proc = runtime.exec(executionArgs);
				storeProcessStream(proc.getInputStream(), proc.getErrorStream(), file, "organDet.log");
				proc.getOutputStream().close();	
				exitValue = proc.waitFor();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Each processed folder is also printed to standard output.
			System.out.println(file);
		}		
		endTime = System.currentTimeMillis();
	}
	
	
	public static void main(String[] args) throws FileNotFoundException, IOException, SecurityException, IllegalArgumentException, IllegalAccessException {
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
		Properties prop = new Properties();
		prop.load(new FileInputStream("src/main/resources/config/config.properties"));
		FolderDetector det = new FolderDetector(new File("./"), "");
		det.loadDetectionFile(new File("src/main/resources/detections/imgdetection.det"));
		// Asks for 100 draws, which may yield fewer distinct folders.
		RandomSampleOrganSegmentation exe = new RandomSampleOrganSegmentation(prop, det, 100);
		exe.startExection();
	}
}
