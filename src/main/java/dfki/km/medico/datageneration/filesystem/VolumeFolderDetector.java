/*
 * A FolderDetector fixed to the suffix "img". Its main method configures log4j, scans one fixed
 * root with four tasks, and writes the found folders to imgdetection.det and to the console.
 */
package dfki.km.medico.datageneration.filesystem;

import java.io.File;

import org.apache.log4j.PropertyConfigurator;

public class VolumeFolderDetector extends FolderDetector {

	private static final String SUFFIX = "img";

	public VolumeFolderDetector(File root) {
		super(root, SUFFIX);
	}
	 
	public static void main(String[] args) {
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");

		VolumeFolderDetector det = new VolumeFolderDetector(new File("Z:/itheseus2/converted_volumes/Volume/"));
		det.detectSubFolders();
		det.printToFile();
		det.printToConsole();
		
	}

	
}
