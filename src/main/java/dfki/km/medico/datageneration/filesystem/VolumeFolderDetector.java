/*
 * A FolderDetector fixed to the suffix "img". Its main method configures log4j, scans the root
 * organsegmentationSourceFolder of config.properties with four tasks, and writes the found
 * folders to imgdetection.det and to the console.
 */
package dfki.km.medico.datageneration.filesystem;

import dfki.km.medico.srdb.config.SRDBConfig;

import java.io.File;

import org.apache.log4j.PropertyConfigurator;

public class VolumeFolderDetector extends FolderDetector {

	private static final String SUFFIX = "img";

	public VolumeFolderDetector(File root) {
		super(root, SUFFIX);
	}
	 
	public static void main(String[] args) {
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");

		VolumeFolderDetector det = new VolumeFolderDetector(new File(SRDBConfig.getInstance().getProperties().getProperty("organsegmentationSourceFolder")));
		det.detectSubFolders();
		det.printToFile();
		det.printToConsole();
		
	}

	
}
