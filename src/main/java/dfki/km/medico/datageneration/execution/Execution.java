/*
 * Runs an external program over input folders and records its output, with each subclass supplying
 * startExection. The property-based constructors fill the exe, outputFolder and sourceFolder
 * fields by reflection from keys prefixed with the lower-case subclass name; the other constructor
 * takes these values directly. A subclass sets startTime and endTime around its run so
 * getExectionLenght can report the duration. It also calls storeProcessStream for each launched
 * process to drain that process's output into a log file.
 */
package dfki.km.medico.datageneration.execution;

import dfki.km.medico.datageneration.filesystem.FolderDetector;
import dfki.km.medico.srdb.config.SRDBConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public abstract class Execution {
	
	private static Logger logger = Logger.getLogger(Execution.class);

	
	protected FolderDetector detector;
	
	protected String exe;
	
	
	/**
	 * Exit code of the most recently awaited process; a run over several folders keeps only the
	 * last one.
	 */
	protected int exitValue;
	
	/**
	 * Lower case simple class name, e.g. organsegmentation
	 */
	protected String identifier;
	
	protected String outputFolder;
		
	protected Properties properties;
	
	/**
	 * For executing the specified application
	 */
	protected Runtime runtime;
	
	protected long startTime;
	
	protected long endTime;
	
	protected String sourceFolder;
	
	/**
	 * Used in combination with the property file 
	 * @param properties
	 * @param detector
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 * @throws SecurityException 
	 */
	protected Execution(Properties properties, FolderDetector detector) throws SecurityException, IllegalArgumentException, IllegalAccessException{
		this.properties = properties;
		this.detector = detector;		
		this.runtime = Runtime.getRuntime();
		this.startTime = 0;
		this.endTime = 0;
		// Must follow the assignment of properties, because initProperties iterates over it.
		initProperties();
		
	}
	
	/**
	 * Leaves properties and identifier null, so no fields are filled by reflection.
	 */
	protected Execution(FolderDetector detector, String exe, String outputFolder, String sourceFolder) {
		this.detector = detector;		
		this.exe = exe;
		this.outputFolder = outputFolder;
		this.sourceFolder = sourceFolder;
		this.runtime = Runtime.getRuntime();
		this.startTime = 0;
		this.endTime = 0;
	}
	
	protected Execution(SRDBConfig config, FolderDetector detector) throws SecurityException, IllegalArgumentException, IllegalAccessException {
		this(config.getProperties(), detector);
	}
	
	public long getExectionLenght() {
		// Milliseconds between the two timestamps; stays 0 until a run has set both.
		return endTime - startTime;
	}
	
	private void initProperties() throws SecurityException, IllegalArgumentException, IllegalAccessException {
		identifier = getClass().getSimpleName().toLowerCase();
		//Set field values using name of the property key
		for(Map.Entry<Object, Object> ent : properties.entrySet()) {
			try {
				// Keys that do not start with the lower-case class name are ignored; for
				// OrganSegmentation the key organsegmentationSourceFolder becomes the field name
				// sourceFolder.
				if(ent.getKey().toString().startsWith(identifier)) {
					//Remove the identifier, the first part of the property key
					String fieldName = ent.getKey().toString().replace(identifier, "");
					//Set first character to lower case
					fieldName = Character.toLowerCase(fieldName.charAt(0)) + fieldName.substring(1);
					//Property value has to have the same type
					Field field = getClass().getSuperclass().getDeclaredField(fieldName);
					// The field is looked up through getSuperclass, so for a class extending
					// Execution directly it is one of Execution's own fields.
					field.set(this, ent.getValue());
				}
			}
			catch(NoSuchFieldException e) {
				// A key with no matching field is logged, and the loop moves on to the next key.
				logger.error("No field found for property key " + ent.getKey().toString().replace(identifier + ".", ""), e);
			}
		}
	}
	
	public abstract void startExection();
	
	
	/**
	 * Both streams are drained at once on their own threads, and both threads are joined before
	 * anything is written, so a child that fills one pipe while the other is being read does not
	 * stall. Standard error is written first, then standard output, and any earlier file of that
	 * name in outputLoc is replaced.
	 */
	protected void storeProcessStream(InputStream in, InputStream err, File outputLoc, String logName) {		
		File processLog = new File(outputLoc, logName);
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(processLog));
			InputStreamReaderThread errorRun = new InputStreamReaderThread(err);
			InputStreamReaderThread inputRun = new InputStreamReaderThread(in);
			Thread errorConversion = new Thread(errorRun);
			Thread inputConversion = new Thread(inputRun);
			errorConversion.start();
			inputConversion.start();
			inputConversion.join();
			errorConversion.join();
			writer.append("########### Error Out ###########");
			for(String str : errorRun.getLines()) {
				writer.newLine();
				writer.append(str);
			}
			writer.newLine();
			writer.append("########### Standard Out ###########");
			for(String str : inputRun.getLines()) {
				writer.newLine();
				writer.append(str);
			}
			writer.close();
		}
		catch(IOException e) {
			// An I/O failure is only logged, and the caller carries on.
			logger.error("Could not store process log: " + processLog.toString());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
}
