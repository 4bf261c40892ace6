package dfki.km.medico.datageneration.execution;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

/**
 * Worker that takes folders from the shared queue until it is empty and runs the converter on
 * each.
 */
public class SlicesToVolumeThread extends Thread {

	private static final Logger logger = Logger.getLogger(SlicesToVolumeThread.class);
	
	/**
	 * Input folders shared between all conversion threads
	 */
	private ConcurrentLinkedQueue<File> processingQueue; 
	
	private Runtime runtime;
	
	private String exe;
	
	private String outputFolder;
	
	public SlicesToVolumeThread(ConcurrentLinkedQueue<File> processingQueue, String exe, String outputFolder) {
		this.processingQueue = processingQueue;
		this.runtime = Runtime.getRuntime();
		this.exe = exe;
		this.outputFolder = outputFolder;
	}
	
	
	@Override
	public void run() {
		// Polling in the condition ends the worker when another worker took the last folder.
		File file;
		while((file = processingQueue.poll()) != null) {
			try {
				File outputLoc = createOutputFolder(new File(outputFolder), file);
				// Output goes to the mirrored folder created below outputFolder; each conversion
				// writes 3DConversion.log there. The arguments are passed as a list, so folders with
				// spaces stay one argument each.
				String[] executionArgs = { exe, "-f", "MHD", "-f", "HDR", "-s", "20", "-p", "-o", outputLoc.getAbsoluteFile().toString(), file.getAbsolutePath() };
				logger.info("Executing: " + String.join(" ", executionArgs));
				Process proc = runtime.exec(executionArgs);
				storeProcessStream(proc.getInputStream(), proc.getErrorStream(), outputLoc, "3DConversion.log");
				proc.getOutputStream().close();
				proc.waitFor();
			} catch (IOException e) {
				logger.error(e);
			} catch (InterruptedException e) {
				logger.error(e);
			}
		}
	}
	
	
	// TODO maybe create abstract parent class which handles that stuff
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
			logger.error("Could not store process log: " + processLog.toString());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Mirrors the part of the input path below the "dicom" folder into the output folder
	 */
	private File createOutputFolder(File outputFolder, File inputFolder) {
		// Splits on backslashes and slashes, so Windows and Linux paths both work.
		String[] pathParts = inputFolder.toString().split("[\\\\/]");
		List<String> parts = new ArrayList<String>(Arrays.asList(pathParts));
		// Everything up to and including the first "dicom" is dropped; a path without a "dicom" part
		// keeps only the folder's own name. For example, X\data\dicom\p1\s2 gives
		// outputFolder\p1\s2, and /data/p1/s2 gives outputFolder/s2.
		int dicom = parts.indexOf("dicom");
		parts = parts.subList(dicom < 0 ? parts.size() - 1 : dicom + 1, parts.size());
		while(!parts.isEmpty()) {
			outputFolder = new File(outputFolder, parts.remove(0));
			if(!outputFolder.exists()) {
				// Creates one level at a time; the result of mkdir is not checked.
				outputFolder.mkdir();
			}
		}
		return outputFolder;
	}
	
	
	public static void main(String[] args) {
	}

}
