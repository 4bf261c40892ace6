/*
 * Batch entry point. It configures log4j, logs the start time and loads the settings. It then
 * runs volume creation on the slice folders listed in the dcm detection file, and organ
 * segmentation over the folders in the img detection file. One FolderDetector, with no
 * root or suffix, only holds the loaded folder list and is reloaded between the two steps.
 * Durations are logged in whole minutes.
 */
package dfki.km.medico.datageneration.main;

import dfki.km.medico.datageneration.execution.OrganSegmentation;
import dfki.km.medico.datageneration.execution.Slices2Volume;
import dfki.km.medico.datageneration.filesystem.FolderDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Main {

	private static Logger logger = Logger.getLogger(Main.class);

	public final static String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";

	public static String now() {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		return sdf.format(cal.getTime());

	}

	public static void main(String[] args) throws FileNotFoundException, IOException, SecurityException,
			IllegalArgumentException, IllegalAccessException {

		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");

		logger.info("##########\t Run: " + now() + "\t##########");

		Properties prop = new Properties();
		prop.load(new FileInputStream("src/main/resources/config/config.properties"));

		// A null root queues nothing and a null suffix stays null, so no detection runs; the lists
		// come only from loadDetectionFile.
		FolderDetector det = new FolderDetector(null, null);

		det.loadDetectionFile(new File("src/main/resources/detections/dcmdetection.det"));
		Slices2Volume exe = new Slices2Volume(prop, det);
		exe.startExection();

		det.loadDetectionFile(new File("src/main/resources/detections/imgdetection.det"));

		OrganSegmentation seg = new OrganSegmentation(prop, det);
		seg.startExection();

		// Integer division truncates, so 150000 ms is logged as 2 minutes.
		logger.info("Volume Creation: " + exe.getExectionLenght() / (60 * 1000) + " minutes");
		logger.info("Organ Segmentation: " + seg.getExectionLenght() / (60 * 1000) + " minutes");
		logger.info("###################################################");

	}

}
