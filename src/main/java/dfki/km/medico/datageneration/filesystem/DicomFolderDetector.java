/*
 * A FolderDetector fixed to the suffix "dcm". Its main method configures log4j, scans the root
 * slices2volumeSourceFolder of config.properties with the default four tasks, then writes the
 * found folders to a file and to the console.
 */
package dfki.km.medico.datageneration.filesystem;

import dfki.km.medico.srdb.config.SRDBConfig;

import java.io.File;

import org.apache.log4j.PropertyConfigurator;

public class DicomFolderDetector extends FolderDetector {
	
	private static final String SUFFIX = "dcm";

	public DicomFolderDetector(File root) {
		super(root, SUFFIX);
	}
	
	public static void main(String[] args) {
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
		DicomFolderDetector det = new DicomFolderDetector(new File(SRDBConfig.getInstance().getProperties().getProperty("slices2volumeSourceFolder")));
		det.detectSubFolders();
		det.printToFile();
		det.printToConsole();
		
	}
}
