/*
 * Runs the configured program once for each folder the detector yields, one folder after another.
 * Each command is logged, and that process's output is written to organDet.log inside the folder
 * it processed. main shows the setup order: configure logging, load the properties, detect
 * sub-folders, then construct and start.
 */
package dfki.km.medico.datageneration.execution;

import dfki.km.medico.datageneration.filesystem.FolderDetector;
import dfki.km.medico.datageneration.filesystem.VolumeFolderDetector;
import dfki.km.medico.srdb.config.SRDBConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class OrganSegmentation extends Execution {

	private static Logger logger = Logger.getLogger(OrganSegmentation.class);
	
	public OrganSegmentation(SRDBConfig config, FolderDetector detector) throws SecurityException, IllegalArgumentException, IllegalAccessException {
		super(config, detector);
	}
	
	public OrganSegmentation(Properties properties, FolderDetector detector) throws SecurityException, IllegalArgumentException, IllegalAccessException {
		super(properties, detector);
	}

	@Override
	public void startExection() {
		startTime = System.currentTimeMillis();
		// Folders are processed in the detector's iteration order.
		Iterator<File> iter = detector.iterator();
		while(iter.hasNext()) {
			File file = iter.next();
			try {
				logger.warn("Attention !!! Force overwrite is on!!!");
				// The arguments are passed as a list, so a path with spaces reaches the program as
				// one argument.
				String[] executionArgs = { exe, "-s", "-l", "-o", "-f", "-p", "-i", file.getAbsolutePath() };
				logger.info("Executing: " + String.join(" ", executionArgs));
				Process proc = runtime.exec(executionArgs);
				// Blocks until both output streams end, so waitFor below runs only after the
				// process has closed them and then collects its exit code.
				storeProcessStream(proc.getInputStream(), proc.getErrorStream(), file, "organDet.log");
				proc.getOutputStream().close();	
				exitValue = proc.waitFor();
			} catch (IOException e) {
				// A failure for one folder is printed, and the loop continues with the next
				// folder.
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
		endTime = System.currentTimeMillis();
	}
	

	public static void main(String[] args) throws FileNotFoundException, IOException, SecurityException, IllegalArgumentException, IllegalAccessException {
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
		Properties prop = new Properties();
		prop.load(new FileInputStream("src/main/resources/config/config.properties"));
		// The source folder comes from the organsegmentationSourceFolder key, the same key that
		// initProperties maps to sourceFolder.
		FolderDetector det = new VolumeFolderDetector(new File(prop.getProperty("organsegmentationSourceFolder")));
		det.detectSubFolders();
		OrganSegmentation exe = new OrganSegmentation(prop, det);
		exe.startExection();
	}
}
