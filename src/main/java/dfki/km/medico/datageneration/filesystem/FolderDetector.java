/*
 * Runs a breadth-first search for folders that directly contain files with a given suffix. It
 * shares a concurrent queue and a result list with a pool of DetectorTask threads, which call back
 * into the queue methods and addSubFolder. detectSubFolders starts the tasks, then keeps joining
 * them until every task has been seen finished with the queue empty; queuing new folders restarts
 * finished tasks. Results can also be saved, printed, or reloaded from a detection file that holds
 * one absolute path per line.
 */
package dfki.km.medico.datageneration.filesystem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

/**
 * Folder detection is organized by a FIFO principal. At first the root folder
 * from which the detection should start is added to a processing queue. This
 * queue contains all the next folders that should be detected. At first the
 * first is taken from the queue and its subfolders are determined. Based on
 * (some) knowledge about the folder content, it is decided, whether it is
 * appropriate to add the currently observed folder to the final list of folders.
 * Otherwise, its subfolders are determined and added to the processing queue of
 * the master {@link FolderDetector} object (which is organized by a FIFO
 * principal). This is done until the processing queue is empty.
 * <P>
 * To speed up thread processing, the {@link FolderDetector} objects start by
 * default 4 threads in order to deal with the processing queue. Within each thread
 * again the FIFO principal is applied. This means, at first one element is
 * taken from the processing queue. Its subfolders are determined. Each subfolder
 * is either taken as a new folder that is a valid input for the transformation
 * software or again added to the processing queue. The next element of the
 * queue is determined again via the FIFO principal. This is done until one of
 * the threads detects an empty queue. The processing of the whole queue is
 * terminated, when all threads detect an empty queue after one another.
 * 
 * @see DetectorTask
 * @see Thread
 * 
 */
public class FolderDetector extends Thread {

	/**
	 * logger to log most events within an appropriate logger level
	 */
	private final static Logger logger = Logger.getLogger(FolderDetector.class);

	/**
	 * When null, nothing is queued and the object only holds a list read by loadDetectionFile, as
	 * Main uses it.
	 */
	private File root;

	private String suffix;

	/**
	 * folders still to be examined by the detector tasks
	 */
	private final ConcurrentLinkedQueue<File> processingQueue;

	/**
	 * Task threads write here only through the synchronized addSubFolder; read it only after
	 * detection has finished.
	 */
	private final List<File> subFolders = new ArrayList<>();

	/**
	 * Slots are replaced with new threads rather than restarted, because a Thread can be started
	 * only once.
	 */
	private final DetectorTask[] detectorTasks;

	public FolderDetector(File root, String suffix) {
		this(4, root, suffix);

	}

	private FolderDetector(int taskNumber) {
		this.processingQueue = new ConcurrentLinkedQueue<>();
		this.detectorTasks = new DetectorTask[taskNumber];
	}

	public FolderDetector(int taskNumber, File root, String suffix) {
		this(taskNumber);
		this.root = root;
		// Lower-cased so it compares with the lower-cased file names in DetectorTask; null stays
		// null.
		this.suffix = suffix == null ? null : suffix.toLowerCase();
		// The tasks read the suffix as they are built, so it must be assigned before this loop;
		// they are not started here.
		for (int i = 0; i < detectorTasks.length; i++) {
			detectorTasks[i] = new DetectorTask(this);
		}
		if (root != null)
			this.processingQueue.add(root);
	}

	public synchronized void addSubFolder(File subFolder) {
		subFolders.add(subFolder);
	}

	public void addSubFoldersToProcessingQueue(List<File> subFolders) {
		processingQueue.addAll(subFolders);

		invokeTasks();
	}

	/**
	 * runs the detection process of the folder detector algorithm
	 * 
	 * @return false if root is a file or the detection failed
	 */
	public boolean detectSubFolders() {
		if (root.isFile()) {
			logger.warn("No folders detected, root is a file and not a directory");
			return false;
		}

		try {
			return detectSubFolders(root);
		} catch (Exception e) {
			logger.error(e);
		}
		return false;
	}

	private boolean detectSubFolders(File root) {

		invokeTasks();

		// i advances only when the queue is empty after a join; otherwise it goes back to 0,
		// because a task that ran later may have queued folders and restarted earlier slots.
		// Example with four tasks: if folders remain after task 2 is joined, tasks 0 to 3 are all
		// joined again. The same happens at the end while any slot still holds a running task.
		for (int i = 0; i < detectorTasks.length;) {
			try {
				detectorTasks[i].join();
			} catch (InterruptedException e) {
				logger.error(e);
			}
			if (processingQueue.isEmpty())
				i++;
			else
				i = 0;
			if (i == detectorTasks.length && isAnyTaskAlive())
				i = 0;
		}

		return false;

	}

	public int getFileSize() {
		return this.subFolders.size();
	}

	/**
	 * An index at or past the size is logged and yields null; a negative index goes on to
	 * List.get, which throws.
	 */
	public File getFolder(int num) {
		if (num >= subFolders.size()) {
			logger.error("No folder with number: " + num);
			return null;
		} else
			return this.subFolders.get(num);
	}

	/**
	 * Returns the live list, so changes by the caller change the detector's results.
	 */
	public List<File> getList() {
		return this.subFolders;
	}

	public ConcurrentLinkedQueue<File> getProcessingQueue() {
		return processingQueue;
	}

	public String getSuffix() {
		return suffix;
	}

	/**
	 * Gives every slot whose thread has ended a fresh, started task; synchronized so that
	 * concurrent callers handle each slot one at a time.
	 */
	private synchronized void invokeTasks() {

		for (int i = 0; i < detectorTasks.length; i++) {
			if (!detectorTasks[i].isAlive()) {
				detectorTasks[i] = new DetectorTask(this);
				detectorTasks[i].start();
			}
		}

	}

	/**
	 * Synchronized like invokeTasks, so no slot is replaced while the slots are checked.
	 */
	private synchronized boolean isAnyTaskAlive() {
		for (DetectorTask task : detectorTasks) {
			if (task.isAlive())
				return true;
		}
		return false;
	}

	public boolean isProcessingQueueEmpty() {
		return processingQueue.isEmpty();
	}

	public Iterator<File> iterator() {
		return subFolders.iterator();
	}

	/**
	 * Replaces the results with one File per line, the format printTo writes; an IOException
	 * partway through keeps the lines read so far.
	 */
	public void loadDetectionFile(File detectionFile) throws FileNotFoundException {
		this.subFolders.clear();

		BufferedReader reader = new BufferedReader(new FileReader(detectionFile));
		String line = null;
		try {
			while ((line = reader.readLine()) != null)
				this.subFolders.add(new File(line));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public File pollProcessingQueueHead() {
		return processingQueue.poll();
	}

	/**
	 * Closing the buffer also closes the writer passed in, so it cannot be reused; printToConsole
	 * therefore closes System.out.
	 */
	public void printTo(Writer out) {
		BufferedWriter buf = new BufferedWriter(out);

		for (File file : this.subFolders) {
			try {
				buf.append(file.getAbsolutePath());
				buf.newLine();
			} catch (IOException e) {
				logger.warn("Could not write " + file.getAbsolutePath(), e);
			}
		}

		try {
			buf.close();
		} catch (IOException e) {
			logger.warn("Could not close the stream");
		}
	}

	public void printToConsole() {
		printTo(new PrintWriter(System.out));
	}

	public void printToFile() {
		// With suffix "dcm" this gives "src/main/resources/detections/dcmdetection.det", the path
		// Main loads.
		String outputFile = "src/main/resources/detections/" + suffix + "detection.det";
		try {
			printTo(new FileWriter(outputFile));
		} catch (IOException e) {
			logger.error("Could not create output file " + outputFile);
		}
	}

	@Override
	public void run() {
		this.detectSubFolders();
	}
}
