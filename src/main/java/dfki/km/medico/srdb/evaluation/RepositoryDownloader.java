/*
 * Downloads a zip archive over HTTP GET with commons-httpclient, optionally with username/password
 * credentials, and unpacks it into tempFolder. Every bar handed out by createBar receives the
 * status text as it changes, so bars must be created before the download starts. run simply calls
 * downloadRepositoryFile and logs failures, so it can run as a Thread. During extraction, entries
 * whose names contain ".svn" or that resolve outside the folder are skipped.
 */
package dfki.km.medico.srdb.evaluation;

import dfki.km.medico.srdb.config.SRDBConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JProgressBar;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Downloads the repository file from the server, using parameters stored in
 * {@link SRDBConfig} and a progress bar.
 * 
 * 
 */
public class RepositoryDownloader extends Thread {

	private static final long serialVersionUID = -7176467505879637936L;
	private static final Logger logger = Logger.getLogger(RepositoryDownloader.class);

	/**
	 * hostConfig is applied to the client only by the credential constructors; the one-argument
	 * constructor leaves the client's host configuration unchanged.
	 */
	private final HostConfiguration hostConfig;
	private final HttpConnectionManager connectionManager;
	private final HttpClient httpClient;
	private Credentials credentials;
	private final URI uri;
	private final String host;
	/**
	 * The default "./" means the current working directory.
	 */
	private String tempFolder;
	/**
	 * Size in bytes of both the read buffer and each file's BufferedOutputStream.
	 */
	private static final int BUFFER = 40960;
	/**
	 * Filled by createBar and updated from the downloading thread by setBarStrings and
	 * finishingBars.
	 */
	private List<JProgressBar> progressBars;

	public RepositoryDownloader(URI uri) {
		this.uri = uri;
		this.host = uri.getHost();
		this.tempFolder = "./";
		hostConfig = new HostConfiguration();
		hostConfig.setHost(host);
		connectionManager = new MultiThreadedHttpConnectionManager();
		httpClient = new HttpClient(connectionManager);
		this.progressBars = new ArrayList<JProgressBar>();
	}

	public RepositoryDownloader(URI uri, String username, String password) {
		this(uri);
		credentials = new UsernamePasswordCredentials(username, password);
		// AuthScope.ANY offers these credentials to any host, port and realm that asks.
		httpClient.getState().setCredentials(AuthScope.ANY, credentials);
		httpClient.setHostConfiguration(hostConfig);
	}

	public RepositoryDownloader(URI uri, String username, String password,
			String tempFolder) {
		this(uri, username, password);
		this.tempFolder = tempFolder;
	}

	/**
	 * Downloads the repository file.
	 * 
	 * @throws HttpException
	 * @throws IOException
	 */
	public void downloadRepositoryFile() throws HttpException, IOException {
		HttpMethod get = new GetMethod(uri.toURL().toString());
		logger.info("Downloading and extracting repository file");
		setBarStrings("Downloading and extracting repository file");
		// Retry up to three times, but not once the request has been sent
		get.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler(3, false));
		// An error status such as 401 or 404 ends the download here, so its body is not taken for
		// an empty archive.
		if (httpClient.executeMethod(get) != HttpStatus.SC_OK)
			throw new HttpException(get.getStatusLine().toString());
		// The response body is read directly as a zip stream; writeToFile closes it in its finally
		// block.
		writeToFile(new ZipInputStream(get.getResponseBodyAsStream()));
		setBarStrings("Finished download and extraction");
		finishingBars();
		// The connection is released only on success; an error status or an exception from
		// executeMethod or the read skips this line.
		get.releaseConnection();
	}

	@Override
	public void run() {
		try {
			this.downloadRepositoryFile();
		} catch (HttpException e) {
			logger.error("Download of repository file was not possible", e);
		} catch (IOException e) {
			logger.error("Write error for repository file", e);
		}
	}

	private void writeToFile(ZipInputStream zis) {
		// A missing or non-directory destination ends extraction before any entry is read.
		if (!new File(tempFolder).isDirectory()) {
			logger.error("Destination is not a folder");
			return;
		}
		BufferedOutputStream dest = null;
		File destFile = null;
		ZipEntry entry = null;
		byte data[] = null;

		try {
			while ((entry = zis.getNextEntry()) != null) {
				// Entry names resolve against tempFolder, so "repo/data.bin" becomes
				// tempFolder/repo/data.bin.
				destFile = new File(tempFolder, entry.getName());
				// The match is on the whole entry name, so "repo/.svn/entries" and anything else
				// under a .svn folder is skipped.
				if (entry.toString().contains(".svn"))
					continue;
				// Because canonical paths are compared, an entry such as "../x" lands outside the
				// folder and is skipped. An IOException from the check ends the loop like a write
				// error.
				if (!isInsideFolder(new File(tempFolder), destFile)) {
					logger.error("Skipping entry outside of the destination folder: "
							+ entry);
					continue;
				}
				if (entry.isDirectory()) {
					logger.info("Extracting: " + entry);
					setBarStrings("Extracting: " + entry);
					// Missing parent folders are created too.
					destFile.mkdirs();
					continue;
				}
				int count = 0;
				data = new byte[BUFFER];
				// The folders of a nested file may have no entries of their own. An existing file
				// with the same name is overwritten.
				destFile.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(destFile);
				dest = new BufferedOutputStream(fos, BUFFER);
				setBarStrings("Extracting: " + entry);
				logger.info("Extracting: " + entry);
				// ZipInputStream returns -1 at the end of the current entry, not of the whole
				// archive, so this copies exactly one file.
				while ((count = zis.read(data, 0, BUFFER)) != -1)
					dest.write(data, 0, count);

				dest.flush();
				dest.close();
			}
		} catch (FileNotFoundException e) {
			logger.error("Could not find output file location: " + destFile, e);
		} catch (IOException e) {
			logger.error("Could not write to the file " + destFile, e);
		} finally {
			try {
				zis.close();
			} catch (IOException e) {
				// A failure to close the stream is ignored.
				return;
			}
		}
	}

	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		// Canonical paths resolve "..", "." and symbolic links. The separator suffix keeps
		// "/data/repo2" from counting as inside "/data/repo".
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = folderPath.endsWith(File.separator) ? folderPath
				: folderPath + File.separator;
		// The folder itself also counts as inside.
		return filePath.equals(folderPath) || filePath.startsWith(prefix);
	}

	/**
	 * Creates the bar for the repository download.
	 * 
	 * @return the newly created progress bar.
	 */
	public JProgressBar createBar() {
		// The bar stays indeterminate until finishingBars sets it to 100.
		JProgressBar bar = new JProgressBar();
		bar.setMaximum(100);
		bar.setIndeterminate(true);
		bar.setStringPainted(true);
		this.progressBars.add(bar);
		return bar;
	}

	private void setBarStrings(String text) {
		for (JProgressBar bar : progressBars) {
			bar.setString(text);
		}
	}

	private void finishingBars() {
		for (JProgressBar bar : progressBars) {
			bar.setString("Download and extraction finished, releasing connection...");
			bar.setIndeterminate(false);
			bar.setValue(100);
		}
	}

	public static void main(String[] args) throws URISyntaxException,
			HttpException, IOException {
		// Points the JSSE trust store at a file for HTTPS and configures log4j. It then builds the
		// downloader from SRDBConfig and downloads on the current thread rather than starting the
		// thread.
		System.setProperty("javax.net.ssl.trustStore", "src/main/resources/jssecacerts");
		PropertyConfigurator.configure("src/main/resources/config/log4j.properties");
		RepositoryDownloader download = new RepositoryDownloader(new URI(
				SRDBConfig.getInstance().getRepositorySource()),
				SRDBConfig.getInstance().getRepoUsername(),
				SRDBConfig.getInstance().getRepoPassword(), SRDBConfig
						.getInstance().getDestRepositoryLoc());
		download.downloadRepositoryFile();
	}

}
