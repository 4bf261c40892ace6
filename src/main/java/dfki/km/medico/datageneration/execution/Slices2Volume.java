/*
 * Converts each folder in the detector's list by spreading the list over four SlicesToVolumeThread
 * workers that share one queue. Each worker polls folders until the queue is empty, so each queued
 * entry is taken by one worker. startExection returns only after all four have finished, which
 * makes endTime cover the whole conversion. exe and outputFolder come from property keys with the
 * slices2volume prefix.
 */
package dfki.km.medico.datageneration.execution;

import dfki.km.medico.datageneration.filesystem.FolderDetector;
import dfki.km.medico.srdb.config.SRDBConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Uses MultiThreading for extracting a volume out of several slices
 *
 */
public class Slices2Volume extends Execution {

	private static Logger logger = Logger.getLogger(Slices2Volume.class);
	
	public Slices2Volume(SRDBConfig config, FolderDetector detector) throws SecurityException, IllegalArgumentException, IllegalAccessException {
		super(config, detector);
	}
	
	public Slices2Volume(Properties properties, FolderDetector detector) throws SecurityException, IllegalArgumentException, IllegalAccessException {
		super(properties, detector);
	}

	@Override
	public void startExection() {
		startTime = System.currentTimeMillis();
		// Workers consume this queue filled from the detector's list, leaving the list itself
		// untouched.
		ConcurrentLinkedQueue<File> processingQueue = new ConcurrentLinkedQueue<File>(detector.getList());
		SlicesToVolumeThread thread1 = new SlicesToVolumeThread(processingQueue, exe, outputFolder);
		SlicesToVolumeThread thread2 = new SlicesToVolumeThread(processingQueue, exe, outputFolder);
		SlicesToVolumeThread thread3 = new SlicesToVolumeThread(processingQueue, exe, outputFolder);
		SlicesToVolumeThread thread4 = new SlicesToVolumeThread(processingQueue, exe, outputFolder);
		thread1.start();
		thread2.start();
		thread3.start();
		thread4.start();
		try {
			thread1.join();
			thread2.join();
			thread3.join();
			thread4.join();
		} catch (InterruptedException e) {
			// If interrupted, the remaining joins are skipped, and endTime may be taken while
			// workers are still running.
			logger.error(e);
		}
		endTime = System.currentTimeMillis();
	}
	
	public static void main(String[] args) throws FileNotFoundException, IOException, SecurityException, IllegalArgumentException, IllegalAccessException {
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
		Properties prop = new Properties();
		prop.load(new FileInputStream("src/main/resources/config/config.properties"));
		FolderDetector det = new FolderDetector(new File("./"), "");
		det.loadDetectionFile(new File("src/main/resources/detections/dcmdetection.det"));
		Slices2Volume exe = new Slices2Volume(prop, det);
		exe.startExection();
		
	}
}
