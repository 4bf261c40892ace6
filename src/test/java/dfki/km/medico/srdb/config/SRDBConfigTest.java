package dfki.km.medico.srdb.config;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SRDBConfig reads config.properties relative to the working directory, so it runs here in a JVM
 * of its own in a folder made for it.
 */
public class SRDBConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsASettingsFileWithoutTrustStore() throws Exception {
		File config = new File(tmp.getRoot(), "src/main/resources/config");
		config.mkdirs();
		Files.write(new File(config, "config.properties").toPath(), "gnuplotBin=/usr/bin/gnuplot\n".getBytes());
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				SRDBConfigTest.class.getName()).directory(tmp.getRoot()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor());
		assertEquals("/usr/bin/gnuplot", out);
	}

	/** Prints a setting read by SRDBConfig from the working directory. */
	public static void main(String[] args) {
		System.out.print(SRDBConfig.getInstance().getGnuplotBin());
	}
}
