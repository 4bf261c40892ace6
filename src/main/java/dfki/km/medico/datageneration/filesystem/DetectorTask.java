/*
 * A worker thread that drains its FolderDetector's shared processing queue. Each polled folder
 * that directly holds a matching file is recorded as a result; otherwise its sub-directories are
 * queued for later polling. The suffix is read once, in the constructor, so the detector must have
 * it set before tasks are built. A task ends as soon as it sees the queue empty, and the detector
 * starts fresh tasks whenever more folders are queued.
 */
package dfki.km.medico.datageneration.filesystem;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class DetectorTask extends Thread {
	
	/**
	 * logger to log most events within an appropriate logger level
	 */
	private final static Logger logger = Logger.getLogger(DetectorTask.class);

	/**
	 * Shared by all instances to number thread names 0, 1, 2 and so on, across every detector
	 * created.
	 */
	private static  int count = 0;
	
	private final FolderDetector detector;
	
	private final String suffix;
	
	public DetectorTask(FolderDetector detector) {
		super("DetectorTask " + count++);
		this.detector = detector;
		this.suffix = detector.getSuffix();
	}
	
	/**
	 * checks whether the folder contains files ending with the detector's suffix
	 */
	private boolean containsSpecificFiles(File folder) {
		
		File[] dicoms = folder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// File names are lower-cased and the detector stores its suffix lower-cased, so
				// "A.DCM" matches "dcm"; matching is on the plain name ending, so "xdcm" matches
				// as well.
				return name.toLowerCase().endsWith(suffix);
			}
		});
		if (dicoms.length > 0)
			return true;
		else
			return false;
	}

	private boolean detectSubFolders() {
		
		File f;
		// Polling in the condition ends the task when another task took the last folder.
		while ((f = detector.pollProcessingQueueHead()) != null) {
			
			// a folder containing matching files is a result; otherwise its
			// sub folders are queued for further processing
			if (this.containsSpecificFiles(f)) {
				detector.addSubFolder(f);
				logger.debug("Processing queue size changed: One element was removed. Appropriate subfolder was found.");
				continue;
			}
			// Queuing the children also replaces any finished task of the detector with a running
			// one, so idle slots pick up the new folders.
			detector.addSubFoldersToProcessingQueue(Arrays.asList(determineSubFolders(f)));
			logger.debug("Processing queue size changed: Adding further potential sub folders.");
		}
		return true;
	}
	
	/**
	 * determines a list of sub folders of the given folder
	 */
	private File[] determineSubFolders(File folder) {
		return folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});
	}
	
	@Override
	public void run() {
		this.detectSubFolders();
		
	}
	
	
}
