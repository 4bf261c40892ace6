/*
 * Starts the whole application through SRDBStatistics.main on a cleared database and finds its
 * window by its MainMenu bar. The tests check the menu titles and the connection-check frame, then
 * click every menu item not in LEFT_OUT while a background thread disposes of any dialogs. The
 * quit test checks that the File menu asks for exit status 0, which is intercepted by a
 * SecurityManager so the JVM keeps running. All tests share the static frame and the registry's
 * desktop.
 */
package dfki.km.medico.srdb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import dfki.km.medico.srdb.app.SRDBEndpoint;
import dfki.km.medico.srdb.statistics.SRDBStatistics;

/**
 * Starts the desktop as the README does and chooses its menu items on an empty database.
 */
public class DesktopTest {

	/** Items that open a file chooser, a confirmation or the browser, or end the program. */
	private static final List<String> LEFT_OUT = Arrays.asList("quit", "clear", "exportDB", "restoreDB", "createIndex", "termFrequencies",
			"documentation", "downloadRepo", "createRepo", "resetRepo");

	/**
	 * Set once in startDesktop and shared by all tests.
	 */
	private static JFrame frame;

	@BeforeClass
	public static void startDesktop() throws Exception {
		// Cleared first so the menu items run against an empty database.
		new SRDBEndpoint().clear();
		SRDBStatistics.main(new String[0]);
		for (Frame each : Frame.getFrames()) {
			// Picks the visible JFrame whose bar is a MainMenu among all frames the application
			// created.
			if (each.isVisible() && each instanceof JFrame && ((JFrame) each).getJMenuBar() instanceof MainMenu) {
				frame = (JFrame) each;
			}
		}
		assertNotNull(frame);
	}

	@Test
	public void desktopShowsMenusAndDatabaseCheck() {
		List<String> menus = new ArrayList<String>();
		for (Component menu : frame.getJMenuBar().getComponents()) {
			menus.add(((JMenu) menu).getText());
		}
		assertEquals(Arrays.asList("File", "Data Mining", "Maintenance", "Corpus", "Reasoning", "Index", "Help"), menus);
		// Falls back to the first frame and is replaced by the one titled "Check DB connection" if
		// it exists.
		JInternalFrame check = SRDBStatisticsRegistry.getInstance().getDesktop().getAllFrames()[0];
		for (JInternalFrame each : SRDBStatisticsRegistry.getInstance().getDesktop().getAllFrames()) {
			if ("Check DB connection".equals(each.getTitle())) {
				check = each;
			}
		}
		// Expects the frame's first content component to be a scroll pane that wraps the text
		// area.
		JTextArea text = (JTextArea) ((javax.swing.JScrollPane) check.getContentPane().getComponent(0)).getViewport().getView();
		assertTrue(text.getText(), text.getText().contains("successfully"));
	}

	@Test
	public void everyMenuItemReachesItsHandler() throws Exception {
		final List<Throwable> thrown = Collections.synchronizedList(new ArrayList<Throwable>());
		// Collects exceptions thrown in job threads that the items start, which would otherwise
		// only be printed.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				thrown.add(e);
			}
		});
		// Started before the clicks, because a modal dialog would otherwise block invokeAndWait.
		Thread closer = closeDialogs();
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		collectItems(frame.getJMenuBar(), items);
		int before = SRDBStatisticsRegistry.getInstance().getDesktop().getAllFrames().length;
		for (final JMenuItem item : items) {
			if (LEFT_OUT.contains(item.getActionCommand())) {
				continue;
			}
			try {
				// Runs the click on the event thread and waits for it; an exception comes back
				// wrapped, and is rewrapped with the item's text.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						item.doClick(0);
					}
				});
			} catch (java.lang.reflect.InvocationTargetException e) {
				thrown.add(new AssertionError(item.getText(), e.getCause()));
			}
		}
		// Gives started jobs time to finish and to report uncaught exceptions before the check.
		Thread.sleep(3000);
		closer.interrupt();
		assertTrue(thrown.toString(), thrown.isEmpty());
		// At least 21 new frames must appear, so most clicked items open a frame.
		assertTrue(SRDBStatisticsRegistry.getInstance().getDesktop().getAllFrames().length > before + 20);
	}

	@Test
	public void quitEndsTheProgram() throws Exception {
		final int[] status = { -1 };
		// Grants every permission, but checkExit records the status and throws, so System.exit
		// cannot end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			for (Component item : frame.getJMenuBar().getMenu(0).getMenuComponents()) {
				try {
					((JMenuItem) item).doClick(0);
				} catch (SecurityException e) {
					// the exit was asked for
				}
			}
		} finally {
			System.setSecurityManager(null);
		}
		// Stays -1 if no item of the File menu asked for an exit.
		assertEquals(0, status[0]);
	}

	private static void collectItems(Component component, List<JMenuItem> items) {
		// JMenu is tested before JMenuItem because it extends JMenuItem, and submenus would
		// otherwise be collected as leaves.
		if (component instanceof JMenu) {
			for (Component child : ((JMenu) component).getMenuComponents()) {
				collectItems(child, items);
			}
		} else if (component instanceof JMenuItem) {
			items.add((JMenuItem) component);
		} else if (component instanceof JMenuBar) {
			for (Component child : ((JMenuBar) component).getComponents()) {
				collectItems(child, items);
			}
		}
	}

	/** Closes every message dialog that a menu item shows, as a user would. */
	private static Thread closeDialogs() {
		Thread closer = new Thread() {
			@Override
			public void run() {
				// An interrupt during the sleep ends the loop through the catch below; one at
				// another time ends it through this check.
				while (!isInterrupted()) {
					for (final Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isVisible()) {
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									window.dispose();
								}
							});
						}
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		closer.setDaemon(true);
		closer.start();
		return closer;
	}
}
