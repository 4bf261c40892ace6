package dfki.km.medico.srdb.testutil;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;

/**
 * Helpers that the tests share: components in a Swing tree, the output of a main, the files of
 * the mesh binary store and the jobs' cache folders.
 */
public class TestSupport {

	/** A piece of a test that may throw. */
	public interface Job {
		void run() throws Exception;
	}

	/** Every component of the type in the container's tree, depth first, parents before children. */
	public static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	/** The first component of the type in the container's tree, or null when there is none. */
	public static <T> T first(Container container, Class<T> type) {
		List<T> found = all(container, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The first button with the text in the container's tree; an AssertionError when there is none. */
	public static AbstractButton button(Container container, String text) {
		for (AbstractButton button : all(container, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Runs the job with System.out captured and returns what it printed; System.out is restored. */
	public static String stdout(Job job) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	/** The number of files in the mesh binary store's folder of binaryStore.properties, 0 when it is missing. */
	public static int binaryStoreFiles() throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream("src/main/resources/binaryStore.properties")) {
			properties.load(in);
		}
		String[] files = new File(System.getProperty("user.home"), properties.getProperty("storageDir")).list();
		return files == null ? 0 : files.length;
	}

	/** Deletes what the jobs left in a cache folder such as crossvalidation/, keeping its .gitkeep. */
	public static void emptyFolder(String folder) {
		for (File file : new File(folder).listFiles((dir, name) -> !name.equals(".gitkeep"))) {
			file.delete();
		}
	}
}
