/*
 * Splits one log file into an error part and a standard out part using two marker lines. read
 * opens the file and collects trimmed lines. Everything gathered before the standard out marker
 * becomes the error text and the rest becomes stdout. Once the file is open the reader is always
 * closed, and both texts stay empty if the file cannot be opened.
 */
package dfki.km.medico.srdb.logparser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Reads the logfiles from the repositories and distinguishes between error and standard out.
 * <br/>It searches two tags which splits the error from the stdout
 * <ul>
 * <li><b>ERRORMARK</b>:"########### Error Out ###########";</li>
 * <li><b>STDOUTMARK</b>:"########### Standard Out ###########";</li>
 * </ul>
 * 
 *
 */
public class LogParser {
	private static final Logger logger = Logger.getLogger(LogParser.class);
	private final File logFile;
	private static final String ERRORMARK = "########### Error Out ###########";
	private static final String STDOUTMARK = "########### Standard Out ###########";

	private String error;
	private String stdout;
	private BufferedReader reader;

	public LogParser(File logFile) {
		this.logFile = logFile;
		this.error = "";
		this.stdout= "";
	}

	private void close() {
		try {
			reader.close();
		} catch (IOException e) {
			logger.error("Could not close the log file: " + logFile, e);
		}
	}

	/**
	 * See {@link LogParser}
	 * @return if not found it's an empty string
	 */
	public String getError() {
		return error;
	}

	public File getLogFile() {
		return logFile;
	}

	/**
	 * See {@link LogParser}
	 * @return if not found it's an empty string
	 */
	public String getStdout() {
		return stdout;
	}

	private void openFile() throws IOException {
		// No charset is given, so the platform default charset decodes the file.
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile)));
	}

	public void read() {
		try {
			openFile();
		} catch (IOException e) {
			logger.error("Could not open the log file: " + logFile, e);
			return;
		}

		logger.info("Elaborating: " + logFile);
		String line = "";
		String text = "";
		
		try {
			while ((line = reader.readLine()) != null) {
				// Lines are trimmed before comparison, so indented markers still match, and stored
				// text loses leading and trailing spaces.
				line = line.trim();
				if(line.equals(ERRORMARK)){
					continue;
				}else if(line.equals(STDOUTMARK)){
					// Everything read so far becomes the error text. For example, the lines
					// ERRORMARK, "oops", STDOUTMARK, "ok" give error "oops\n" and stdout "ok\n". A
					// file without STDOUTMARK puts all its text into stdout.
					error = text;
					text = "";
					continue;
				}
				
				text += line + "\n";
			}
			stdout = text;
		} catch (IOException e) {
			logger.error("Could not read the log file: " + logFile, e);
		} finally {
			// close runs only after openFile has succeeded, so reader is always set here.
			close();
		}
	}
	
	@Override
	public String toString(){
		return logFile.getPath();
	}
}
