/*
 * Wraps a single 0 to 100 progress bar that fills the panel. setBarText switches the bar to
 * indeterminate mode with a message and makes the panel visible, and finishBar stops the animation
 * and shows the bar full. Both post their changes with SwingUtilities.invokeLater, so they may be
 * called from worker threads.
 */
package dfki.km.medico.srdb.gui.dialogs;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressPanel extends JPanel {
	private static final long serialVersionUID = -6602042354107648765L;

	private final JProgressBar bar;

	private final JPanel panel = null;

	public ProgressPanel() {
		this(400, 75);
	}

	public ProgressPanel(final int width, final int height) {
		this.setLayout(new GridLayout(1, 1));
		this.setSize(width, height);

		this.bar = new JProgressBar(0, 100);
		bar.setValue(0);
		bar.setStringPainted(true);

		this.add(bar);
	}

	public void finishBar() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				bar.setIndeterminate(false);
				bar.setValue(100);
			}
		});

	}

	public JPanel getPanel() {
		return this.panel;
	}

	public void setBarText(final String text) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				bar.setIndeterminate(true);
				bar.setStringPainted(true);
				if (!isVisible()) {
					setVisible(true);
				}
				bar.setString(text);
			}
		});

	}
}
